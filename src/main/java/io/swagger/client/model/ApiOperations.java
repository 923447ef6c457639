package io.swagger.client.model;

/**
 * Body of the batch add: the credentials and the operations to create.
 */
public class ApiOperations {
  /**
   * Credentials are given once for the batch, not per operation.
   */
  private ApiCredentials credentials = null;
  private ApiOperationArray operations = null;

  public void setCredentials(ApiCredentials credentials) {
    this.credentials = credentials;
  }

  public void setOperations(ApiOperationArray operations) {
    this.operations = operations;
  }
}
