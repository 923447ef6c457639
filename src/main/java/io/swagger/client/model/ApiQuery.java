/*
 * Credentials body for the full-fetch calls. Both fields are write-only.
 */
package io.swagger.client.model;

/**
 * Body of the getAll requests.
 */
public class ApiQuery {
  private String sessionToken = null;
  private String familyEmail = null;

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }
}
