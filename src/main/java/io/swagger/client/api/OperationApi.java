/*
 * Maps each operation endpoint to a method that POSTs its body as JSON through this object's
 * ApiInvoker and parses the answer into the named type. Adds take an ApiOperations batch with one
 * ApiCredentials, updates and deletes take one ApiOperation carrying its own credentials, and the
 * full fetch and the three syncs take ApiQuery and ApiSync. A non-2xx status throws ApiException,
 * and an empty body gives null.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiOperation;
import io.swagger.client.model.ApiOperationArray;
import io.swagger.client.model.ApiOperationResponse;
import io.swagger.client.model.ApiOperations;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncOperation;

/**
 * Operations of the family: writes, full fetch and sync. Every call blocks until the server answers.
 */
public class OperationApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  /**
   * Headers stay on this object's invoker only and apply to every later call made through it.
   */
  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /operation/add */
  public ApiOperationResponse addOperation(ApiOperations body) throws ApiException {
    // The i-th id of generatedId belongs to the i-th element of operations, so keep the list order
    // until the answer is read.
    return apiInvoker.invokeAPI("/operation/add", body, ApiOperationResponse.class);
  }

  /** POST /operation/update */
  public ApiOperationResponse updateOperation(ApiOperation body) throws ApiException {
    // An update sends the whole ApiOperation, with familyEmail and sessionToken inside the object
    // rather than in an ApiCredentials.
    return apiInvoker.invokeAPI("/operation/update", body, ApiOperationResponse.class);
  }

  /** POST /operation/delete */
  public ApiOperationResponse deleteOperation(ApiOperation body) throws ApiException {
    return apiInvoker.invokeAPI("/operation/delete", body, ApiOperationResponse.class);
  }

  /** POST /operation/all */
  public ApiOperationArray getAllOperation(ApiQuery body) throws ApiException {
    return apiInvoker.invokeAPI("/operation/all", body, ApiOperationArray.class);
  }

  /** POST /operation/sync/inserted */
  public ApiSyncOperation operationSyncInserted(ApiSync body) throws ApiException {
    // Pass the previous answer's lastSyncId as requestedId, or -1 the first time. For example, -1
    // sent and 42 returned means the next call sends 42.
    return apiInvoker.invokeAPI("/operation/sync/inserted", body, ApiSyncOperation.class);
  }

  /** POST /operation/sync/updated */
  public ApiSyncOperation operationSyncUpdated(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/operation/sync/updated", body, ApiSyncOperation.class);
  }

  /** POST /operation/sync/deleted */
  public ApiSyncOperation operationSyncDeleted(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/operation/sync/deleted", body, ApiSyncOperation.class);
  }
}
