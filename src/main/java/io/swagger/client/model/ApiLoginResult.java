package io.swagger.client.model;

/**
 * Answer to the login, with the session token.
 */
public class ApiLoginResult extends ApiResponseStatus {
  /**
   * Send this as sessionToken in the bodies of later calls.
   */
  private String token = null;

  public String getToken() {
    return token;
  }
}
