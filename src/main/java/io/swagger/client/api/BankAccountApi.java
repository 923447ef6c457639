/*
 * Wraps the account endpoints as typed calls: each method hands a fixed path, its body and the
 * answer type to this object's ApiInvoker, which POSTs the body as JSON and either parses the
 * answer or throws ApiException. Adds send an ApiAccounts batch, updates and deletes send one
 * ApiAccount, the full fetch sends an ApiQuery and the three sync calls send an ApiSync. An answer
 * with an empty body comes back as null rather than an object.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiAccount;
import io.swagger.client.model.ApiAccountArray;
import io.swagger.client.model.ApiAccountResponse;
import io.swagger.client.model.ApiAccounts;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncAccount;

/**
 * Accounts of the family: writes, full fetch and sync. Every call blocks until the server answers.
 */
public class BankAccountApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  /**
   * Each Api class builds its own invoker, so a header added here is sent by this object only. A
   * second call with the same key replaces the value, and since these headers are set after
   * Content-Type and Accept, a key of either name overrides them.
   */
  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /account/add */
  public ApiAccountResponse addBankAccount(ApiAccounts body) throws ApiException {
    // The i-th id of generatedId belongs to the i-th account sent: sending accounts [A, B] and
    // getting [17, 18] back gives A the GUID 17 and B the GUID 18.
    return apiInvoker.invokeAPI("/account/add", body, ApiAccountResponse.class);
  }

  /** POST /account/update */
  public ApiAccountResponse updateBankAccount(ApiAccount body) throws ApiException {
    return apiInvoker.invokeAPI("/account/update", body, ApiAccountResponse.class);
  }

  /** POST /account/delete */
  public ApiAccountResponse deleteBankAccount(ApiAccount body) throws ApiException {
    return apiInvoker.invokeAPI("/account/delete", body, ApiAccountResponse.class);
  }

  /** POST /account/all */
  public ApiAccountArray getAllBankAccount(ApiQuery body) throws ApiException {
    return apiInvoker.invokeAPI("/account/all", body, ApiAccountArray.class);
  }

  /** POST /account/sync/inserted */
  public ApiSyncAccount accountSyncInserted(ApiSync body) throws ApiException {
    // Send the lastSyncId of the previous sync answer as requestedId, or -1 on the first run: a
    // first call with -1 that gets 42 back means the next call sends 42.
    return apiInvoker.invokeAPI("/account/sync/inserted", body, ApiSyncAccount.class);
  }

  /** POST /account/sync/updated */
  public ApiSyncAccount accountSyncUpdated(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/account/sync/updated", body, ApiSyncAccount.class);
  }

  /** POST /account/sync/deleted */
  public ApiSyncAccount accountSyncDeleted(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/account/sync/deleted", body, ApiSyncAccount.class);
  }
}
