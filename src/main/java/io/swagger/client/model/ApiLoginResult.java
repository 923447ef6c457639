package io.swagger.client.model;

/**
 * Answer to the login, with the session token.
 */
public class ApiLoginResult {
  private Integer code = null;
  private String message = null;
  private String token = null;

  public Integer getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public String getToken() {
    return token;
  }
}
