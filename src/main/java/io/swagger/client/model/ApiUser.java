/*
 * Body of a user creation: identity, contact details, password and a status code, all write-only
 * and null until set.
 */
package io.swagger.client.model;

/**
 * Body of the user creation.
 */
public class ApiUser {
  private String email = null;
  private String familyEmail = null;
  private String firstName = null;
  private String lastName = null;
  /**
   * The password is held as a plain String field.
   */
  private String password = null;
  private String phone = null;
  private String username = null;
  /**
   * userStatus is an Integer whose values are not defined in this class.
   */
  private Integer userStatus = null;

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public void setUserStatus(Integer userStatus) {
    this.userStatus = userStatus;
  }
}
