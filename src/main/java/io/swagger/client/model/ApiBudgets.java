package io.swagger.client.model;

/**
 * Body of the batch add: the credentials and the budgets to create.
 */
public class ApiBudgets {
  /**
   * Credentials are given once for the batch, not per budget.
   */
  private ApiCredentials credentials = null;
  private ApiBudgetArray budgets = null;

  public void setCredentials(ApiCredentials credentials) {
    this.credentials = credentials;
  }

  public void setBudgets(ApiBudgetArray budgets) {
    this.budgets = budgets;
  }
}
