package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a sync: the changed budgets and the id to ask from next time (-2 on error).
 */
public class ApiSyncBudget {
  /**
   * Check for -2 before storing this; budgets is null if the answer omits it.
   */
  private Long lastSyncId = null;
  private List<ApiBudget> budgets = null;

  public Long getLastSyncId() {
    return lastSyncId;
  }

  public List<ApiBudget> getBudgets() {
    return budgets;
  }
}
