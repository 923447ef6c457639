package io.swagger.client.model;

/**
 * Body of the family creation.
 */
public class ApiFamily {
  /**
   * The only field; no credentials are sent to create a family.
   */
  private String email = null;

  public void setEmail(String email) {
    this.email = email;
  }
}
