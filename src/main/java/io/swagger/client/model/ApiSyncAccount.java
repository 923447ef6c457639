package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a sync: the changed accounts and the id to ask from next time (-2 on error).
 */
public class ApiSyncAccount {
  /**
   * Check for -2 before storing this; accounts is null if the answer omits it.
   */
  private Long lastSyncId = null;
  private List<ApiAccount> accounts = null;

  public Long getLastSyncId() {
    return lastSyncId;
  }

  public List<ApiAccount> getAccounts() {
    return accounts;
  }
}
