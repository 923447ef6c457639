/*
 * Logout body with only the family and user email, and no token.
 */
package io.swagger.client.model;

/**
 * Body of the logout.
 */
public class ApiLogout {
  private String familyEmail = null;
  private String email = null;

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setEmail(String email) {
    this.email = email;
  }
}
