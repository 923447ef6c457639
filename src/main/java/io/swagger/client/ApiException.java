package io.swagger.client;

/**
 * Error of an API call. The code is either an app code (see Constantes API_CODE_*), or, from
 * ApiInvoker, the HTTP status of a failed call and 500 when the server cannot be reached.
 */
public class ApiException extends Exception {
  private int code = 0;
  private String message = null;

  public ApiException(int code, String message) {
    this.code = code;
    this.message = message;
  }

  public int getCode() {
    return code;
  }

  /**
   * Overridden because the message is never passed to Exception's constructor; otherwise
   * getMessage would return null.
   */
  @Override
  public String getMessage() {
    return message;
  }
}
