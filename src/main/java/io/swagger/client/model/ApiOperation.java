/*
 * Holds one account operation as it is sent or received, with amount, category, payment mode,
 * pointing state and dates. Every field starts null, and only familyEmail and sessionToken cannot
 * be read back.
 */
package io.swagger.client.model;

/**
 * An operation of an account; budgetId is -1 when it has no budget, dates are dd/MM/yyyy strings.
 */
public class ApiOperation {
  private Long id = null;
  private Long accountId = null;
  private Float amount = null;
  /**
   * budgetId is a Long, so null and -1 differ: null leaves the field unset, and -1 is the
   * no-budget marker.
   */
  private Long budgetId = null;
  private Integer category = null;
  /**
   * createdTs and pointedTs are plain strings, so nothing here checks the dd/MM/yyyy format. That
   * text puts the day before the month, so sorting it as text does not sort by date; parse it
   * first.
   */
  private String createdTs = null;
  /**
   * month and year are kept apart from createdTs, and nothing in this class keeps them in step.
   */
  private Integer month = null;
  private String name = null;
  private Integer paymentMode = null;
  private Integer pointed = null;
  private String pointedTs = null;
  private Integer year = null;
  /**
   * checkNumber is an Integer and stays null when no check number is set.
   */
  private Integer checkNumber = null;
  private String familyEmail = null;
  private String sessionToken = null;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Long getAccountId() {
    return accountId;
  }

  public void setAccountId(Long accountId) {
    this.accountId = accountId;
  }

  public Float getAmount() {
    return amount;
  }

  public void setAmount(Float amount) {
    this.amount = amount;
  }

  public Long getBudgetId() {
    return budgetId;
  }

  public void setBudgetId(Long budgetId) {
    this.budgetId = budgetId;
  }

  public Integer getCategory() {
    return category;
  }

  public void setCategory(Integer category) {
    this.category = category;
  }

  public String getCreatedTs() {
    return createdTs;
  }

  public void setCreatedTs(String createdTs) {
    this.createdTs = createdTs;
  }

  public Integer getMonth() {
    return month;
  }

  public void setMonth(Integer month) {
    this.month = month;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getPaymentMode() {
    return paymentMode;
  }

  public void setPaymentMode(Integer paymentMode) {
    this.paymentMode = paymentMode;
  }

  public Integer getPointed() {
    return pointed;
  }

  public void setPointed(Integer pointed) {
    this.pointed = pointed;
  }

  public String getPointedTs() {
    return pointedTs;
  }

  public void setPointedTs(String pointedTs) {
    this.pointedTs = pointedTs;
  }

  public Integer getYear() {
    return year;
  }

  public void setYear(Integer year) {
    this.year = year;
  }

  public Integer getCheckNumber() {
    return checkNumber;
  }

  public void setCheckNumber(Integer checkNumber) {
    this.checkNumber = checkNumber;
  }

  /**
   * familyEmail and sessionToken are write-only. They travel with single-item update and delete,
   * where no ApiCredentials is sent.
   */
  public void setFamilyEmail(String familyEmail) {
    this.familyEmail = familyEmail;
  }

  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }
}
