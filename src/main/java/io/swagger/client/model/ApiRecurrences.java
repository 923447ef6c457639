package io.swagger.client.model;

/**
 * Body of the batch add: the credentials and the recurrences to create.
 */
public class ApiRecurrences {
  /**
   * Credentials are given once for the batch, not per recurrence.
   */
  private ApiCredentials credentials = null;
  private ApiRecurrenceArray recurrences = null;

  public void setCredentials(ApiCredentials credentials) {
    this.credentials = credentials;
  }

  public void setRecurrences(ApiRecurrenceArray recurrences) {
    this.recurrences = recurrences;
  }
}
