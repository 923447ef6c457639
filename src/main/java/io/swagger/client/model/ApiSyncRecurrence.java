package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a sync: the changed recurrences and the id to ask from next time (-2 on error).
 */
public class ApiSyncRecurrence {
  /**
   * Check for -2 before storing this; recurrences is null if the answer omits it.
   */
  private Long lastSyncId = null;
  private List<ApiRecurrence> recurrences = null;

  public Long getLastSyncId() {
    return lastSyncId;
  }

  public List<ApiRecurrence> getRecurrences() {
    return recurrences;
  }
}
