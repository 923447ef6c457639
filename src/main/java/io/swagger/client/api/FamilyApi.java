/*
 * Creates a family with one POST of an ApiFamily through this object's own ApiInvoker.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiFamily;
import io.swagger.client.model.ApiResponseStatus;

/**
 * Family creation. Every call blocks until the server answers.
 */
public class FamilyApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /family/create */
  public ApiResponseStatus familyCreatePost(ApiFamily body) throws ApiException {
    // A non-2xx status is thrown as ApiException, not returned in the answer's code, and an empty
    // body gives null.
    return apiInvoker.invokeAPI("/family/create", body, ApiResponseStatus.class);
  }
}
