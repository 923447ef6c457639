package io.swagger.client.model;

/**
 * Answer of the user, device and family calls.
 */
public class ApiResponseStatus {
  /**
   * App code from the body, not the HTTP status; HTTP failures throw ApiException.
   */
  private Integer code = null;
  private String message = null;

  public Integer getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }
}
