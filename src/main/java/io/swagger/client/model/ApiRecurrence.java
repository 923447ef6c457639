/*
 * Holds one recurring operation as it is sent or received. It has a year but no month or dates,
 * unlike ApiOperation.
 */
package io.swagger.client.model;

/**
 * A recurring operation of an account; budgetId is always -1.
 */
public class ApiRecurrence {
  private Long id = null;
  private String name = null;
  private Float amount = null;
  private Integer pointed = null;
  private Integer paymentMode = null;
  private Integer category = null;
  /**
   * There is only a year here and no month field.
   */
  private Integer year = null;
  private Long accountId = null;
  private Long budgetId = null;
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

  public Float getAmount() {
    return amount;
  }

  public void setAmount(Float amount) {
    this.amount = amount;
  }

  public Integer getPointed() {
    return pointed;
  }

  public void setPointed(Integer pointed) {
    this.pointed = pointed;
  }

  public Integer getPaymentMode() {
    return paymentMode;
  }

  public void setPaymentMode(Integer paymentMode) {
    this.paymentMode = paymentMode;
  }

  public Integer getCategory() {
    return category;
  }

  public void setCategory(Integer category) {
    this.category = category;
  }

  public Integer getYear() {
    return year;
  }

  public void setYear(Integer year) {
    this.year = year;
  }

  public Long getAccountId() {
    return accountId;
  }

  public void setAccountId(Long accountId) {
    this.accountId = accountId;
  }

  /**
   * budgetId has a setter but no getter, so a value received from the server cannot be read back
   * through this class.
   */
  public void setBudgetId(Long budgetId) {
    this.budgetId = budgetId;
  }

  /**
   * familyEmail and sessionToken are write-only and travel inside single-item update and delete.
   */
  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }
}
