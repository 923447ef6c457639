/*
 * Sends the family email and session token once per batch instead of on each item. Both fields are
 * write-only.
 */
package io.swagger.client.model;

/**
 * Credentials sent with a batch add.
 */
public class ApiCredentials {
  private String familyEmail = null;
  private String sessionToken = null;

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }
}
