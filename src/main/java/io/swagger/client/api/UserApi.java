/*
 * Sends the user, login, logout and device calls through this object's own ApiInvoker, each as one
 * JSON POST with a typed answer. A non-2xx status throws ApiException with the HTTP status, and an
 * empty body gives null.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiDevice;
import io.swagger.client.model.ApiLogin;
import io.swagger.client.model.ApiLoginResult;
import io.swagger.client.model.ApiLogout;
import io.swagger.client.model.ApiResponseStatus;
import io.swagger.client.model.ApiUser;

/**
 * User login and logout, user creation and device tokens. Every call blocks until the server answers.
 */
public class UserApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  /**
   * Headers set here go only to this object's invoker, not to those of the other Api classes.
   */
  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /user/create */
  public ApiResponseStatus userCreatePost(ApiUser body) throws ApiException {
    return apiInvoker.invokeAPI("/user/create", body, ApiResponseStatus.class);
  }

  /** POST /user/login */
  public ApiLoginResult loginUser(ApiLogin body) throws ApiException {
    // The token in ApiLoginResult is what the other bodies put in sessionToken. A failed status
    // throws before any token can be read.
    return apiInvoker.invokeAPI("/user/login", body, ApiLoginResult.class);
  }

  /** POST /user/logout */
  public ApiResponseStatus logoutUser(ApiLogout body) throws ApiException {
    // ApiLogout names the user by familyEmail and email and carries no session token.
    return apiInvoker.invokeAPI("/user/logout", body, ApiResponseStatus.class);
  }

  /** POST /user/device/register */
  public ApiResponseStatus deviceRegister(ApiDevice body) throws ApiException {
    // Register and unregister take the same ApiDevice, so one object can be sent to both.
    return apiInvoker.invokeAPI("/user/device/register", body, ApiResponseStatus.class);
  }

  /** POST /user/device/unregister */
  public ApiResponseStatus deviceUnregister(ApiDevice body) throws ApiException {
    return apiInvoker.invokeAPI("/user/device/unregister", body, ApiResponseStatus.class);
  }
}
