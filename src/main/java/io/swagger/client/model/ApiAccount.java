/*
 * Holds one account as it is sent to or read from the server. familyEmail and sessionToken ride
 * along for single-item update and delete.
 */
package io.swagger.client.model;

/**
 * A bank account of the family; id is the server GUID.
 */
public class ApiAccount {
  private Long id = null;
  private String name = null;
  private Integer type = null;
  private String familyEmail = null;
  /**
   * familyEmail and sessionToken have setters only, so they can be written before a request but
   * not read back through this class.
   */
  private String sessionToken = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getType() {
    return type;
  }

  public void setType(Integer type) {
    this.type = type;
  }

  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }
}
