package io.swagger.client.model;

import java.util.List;

/**
 * Answer to a write; generatedId holds the new GUIDs of an add, in request order.
 */
public class ApiBudgetResponse {
  private Integer code = null;
  private String message = null;
  private List<Long> generatedId = null;

  public Integer getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public List<Long> getGeneratedId() {
    return generatedId;
  }
}
