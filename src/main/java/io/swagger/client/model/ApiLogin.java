/*
 * Login body with the family, the user email and the password. Fields start null and can be set
 * but not read.
 */
package io.swagger.client.model;

/**
 * Body of the login.
 */
public class ApiLogin {
  private String familyEmail = null;
  private String email = null;
  private String password = null;

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
