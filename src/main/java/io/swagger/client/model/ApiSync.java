package io.swagger.client.model;

/**
 * Body of the sync requests; requestedId is the last sync id stored, -1 for none.
 */
public class ApiSync {
  private String sessionToken = null;
  private String familyEmail = null;
  /**
   * Send -1 on a first sync, then the previous lastSyncId, but never -2, which marks an error.
   */
  private Long requestedId = null;

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setRequestedId(Long requestedId) {
    this.requestedId = requestedId;
  }
}
