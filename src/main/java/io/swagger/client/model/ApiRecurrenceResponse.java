package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a write; generatedId holds the new GUIDs of an add, in request order.
 */
public class ApiRecurrenceResponse extends ApiResponseStatus {
  /**
   * Null when the answer has no generatedId, so check before indexing.
   */
  private List<Long> generatedId = null;

  public List<Long> getGeneratedId() {
    return generatedId;
  }
}
