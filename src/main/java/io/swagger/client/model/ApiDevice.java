/*
 * Names one device for a family session, and the same body serves both register and unregister.
 */
package io.swagger.client.model;

/**
 * Body of the device (un)registration; deviceToken is the FCM token.
 */
public class ApiDevice {
  private String familyEmail = null;
  private String sessionToken = null;
  private String deviceToken = null;
  /**
   * deviceType is free text, and nothing in this class checks its value.
   */
  private String deviceType = null;

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public void setDeviceToken(String deviceToken) {
    this.deviceToken = deviceToken;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }
}
