/*
 * Maps each recurrence endpoint to a method that POSTs its body as JSON through this object's
 * ApiInvoker and parses the answer into the named type. Adds send an ApiRecurrences batch, updates
 * and deletes send one ApiRecurrence, and the full fetch and syncs send ApiQuery or ApiSync.
 * Errors come back as ApiException, and an empty answer body as null.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiRecurrence;
import io.swagger.client.model.ApiRecurrenceArray;
import io.swagger.client.model.ApiRecurrenceResponse;
import io.swagger.client.model.ApiRecurrences;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncRecurrence;

/**
 * Recurrences of the family: writes, full fetch and sync. Every call blocks until the server answers.
 */
public class RecurrenceApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  /**
   * The header is stored on this object's invoker alone and is sent with each of its later calls.
   */
  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /recurrence/add */
  public ApiRecurrenceResponse addRecurrenceOperation(ApiRecurrences body) throws ApiException {
    // The i-th id of generatedId belongs to the i-th recurrence sent: two sent and [5, 6] returned
    // gives the first the GUID 5.
    return apiInvoker.invokeAPI("/recurrence/add", body, ApiRecurrenceResponse.class);
  }

  /** POST /recurrence/update */
  public ApiRecurrenceResponse updateRecurrenceOperation(ApiRecurrence body) throws ApiException {
    // Update and delete carry familyEmail and sessionToken inside the ApiRecurrence itself.
    return apiInvoker.invokeAPI("/recurrence/update", body, ApiRecurrenceResponse.class);
  }

  /** POST /recurrence/delete */
  public ApiRecurrenceResponse deleteRecurrenceOperation(ApiRecurrence body) throws ApiException {
    return apiInvoker.invokeAPI("/recurrence/delete", body, ApiRecurrenceResponse.class);
  }

  /** POST /recurrence/all */
  public ApiRecurrenceArray getAllRecurrenceOperation(ApiQuery body) throws ApiException {
    // A code of 500 can mean either a server error or that the host at comptadroid.api.url could
    // not be reached, because the invoker maps IOException to 500.
    return apiInvoker.invokeAPI("/recurrence/all", body, ApiRecurrenceArray.class);
  }

  /** POST /recurrence/sync/inserted */
  public ApiSyncRecurrence recurrenceSyncInserted(ApiSync body) throws ApiException {
    // Send the last lastSyncId stored as requestedId, or -1 if there is none. An answer of 42
    // means the next sync sends 42.
    return apiInvoker.invokeAPI("/recurrence/sync/inserted", body, ApiSyncRecurrence.class);
  }

  /** POST /recurrence/sync/updated */
  public ApiSyncRecurrence recurrenceSyncUpdated(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/recurrence/sync/updated", body, ApiSyncRecurrence.class);
  }

  /** POST /recurrence/sync/deleted */
  public ApiSyncRecurrence recurrenceSyncDeleted(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/recurrence/sync/deleted", body, ApiSyncRecurrence.class);
  }
}
