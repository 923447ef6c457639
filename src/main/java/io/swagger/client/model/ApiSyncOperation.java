package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a sync: the changed operations and the id to ask from next time (-2 on error).
 */
public class ApiSyncOperation {
  /**
   * Check for -2 before storing this; operations is null if the answer omits it.
   */
  private Long lastSyncId = null;
  private List<ApiOperation> operations = null;

  public Long getLastSyncId() {
    return lastSyncId;
  }

  public List<ApiOperation> getOperations() {
    return operations;
  }
}
