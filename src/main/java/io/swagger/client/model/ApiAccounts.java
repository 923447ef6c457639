package io.swagger.client.model;

/**
 * Body of the batch add: the credentials and the accounts to create.
 */
public class ApiAccounts {
  /**
   * Credentials are given once for the batch, not per account.
   */
  private ApiCredentials credentials = null;
  private ApiAccountArray accounts = null;

  public void setCredentials(ApiCredentials credentials) {
    this.credentials = credentials;
  }

  public void setAccounts(ApiAccountArray accounts) {
    this.accounts = accounts;
  }
}
