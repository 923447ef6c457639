/*
 * Maps each budget endpoint to a method that passes a fixed path, the body and the answer type to
 * this object's ApiInvoker. The invoker POSTs the JSON and parses the answer, returns null for an
 * empty body, or throws ApiException with the HTTP status. Adds take a batch, updates and deletes
 * take one budget, and the full fetch returns a list type so the JSON array parses straight into
 * it.
 */
package io.swagger.client.api;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiBudget;
import io.swagger.client.model.ApiBudgetArray;
import io.swagger.client.model.ApiBudgetResponse;
import io.swagger.client.model.ApiBudgets;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncBudget;

/**
 * Budgets of the family: writes, full fetch and sync. Every call blocks until the server answers.
 */
public class BudgetApi {
  private ApiInvoker apiInvoker = new ApiInvoker();

  /**
   * The header goes to this object's invoker only, so credentials set on another Api object are
   * not sent here.
   */
  public void addHeader(String key, String value) {
    apiInvoker.addDefaultHeader(key, value);
  }

  /** POST /budget/add */
  public ApiBudgetResponse addBudget(ApiBudgets body) throws ApiException {
    // Each budget points to its account by GUID, so accountId must hold the id the server gave
    // when the account was added.
    return apiInvoker.invokeAPI("/budget/add", body, ApiBudgetResponse.class);
  }

  /** POST /budget/update */
  public ApiBudgetResponse updateBudget(ApiBudget body) throws ApiException {
    return apiInvoker.invokeAPI("/budget/update", body, ApiBudgetResponse.class);
  }

  /** POST /budget/delete */
  public ApiBudgetResponse deleteBudget(ApiBudget body) throws ApiException {
    return apiInvoker.invokeAPI("/budget/delete", body, ApiBudgetResponse.class);
  }

  /** POST /budget/all */
  public ApiBudgetArray getAllBudget(ApiQuery body) throws ApiException {
    // A failure status throws instead of returning a list. An empty ApiBudgetArray comes from an
    // empty JSON array, and an empty body gives null.
    return apiInvoker.invokeAPI("/budget/all", body, ApiBudgetArray.class);
  }

  /** POST /budget/sync/inserted */
  public ApiSyncBudget budgetSyncInserted(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/budget/sync/inserted", body, ApiSyncBudget.class);
  }

  /** POST /budget/sync/updated */
  public ApiSyncBudget budgetSyncUpdated(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/budget/sync/updated", body, ApiSyncBudget.class);
  }

  /** POST /budget/sync/deleted */
  public ApiSyncBudget budgetSyncDeleted(ApiSync body) throws ApiException {
    return apiInvoker.invokeAPI("/budget/sync/deleted", body, ApiSyncBudget.class);
  }
}
