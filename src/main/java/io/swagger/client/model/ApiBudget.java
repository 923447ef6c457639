/*
 * Holds one budget as it is sent or received. Every field starts null, so any field left unset
 * stays null in the object.
 */
package io.swagger.client.model;

/**
 * A monthly budget of an account; accountId is the account GUID.
 */
public class ApiBudget {
  private Long id = null;
  private String name = null;
  private Integer month = null;
  /**
   * amount and availableAmount are Float, so a value such as 0.1 is stored only approximately.
   */
  private Float amount = null;
  private Float availableAmount = null;
  /**
   * Use the server GUID of the account here, not a local row id.
   */
  private Long accountId = null;
  private String familyEmail = null;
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

  public Integer getMonth() {
    return month;
  }

  public void setMonth(Integer month) {
    this.month = month;
  }

  public Float getAmount() {
    return amount;
  }

  public void setAmount(Float amount) {
    this.amount = amount;
  }

  public Float getAvailableAmount() {
    return availableAmount;
  }

  public void setAvailableAmount(Float availableAmount) {
    this.availableAmount = availableAmount;
  }

  public Long getAccountId() {
    return accountId;
  }

  public void setAccountId(Long accountId) {
    this.accountId = accountId;
  }

  /**
   * familyEmail and sessionToken are write-only from outside. They are needed only for single-item
   * update and delete, where no ApiCredentials is sent.
   */
  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }
}
