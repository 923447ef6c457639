/*
 * Keeps one shared instance for the whole process, built by the first getInstance call. Building
 * it creates and opens eight DAOs from the given context, so callers receive DAOs ready to use. It
 * also holds in-memory settings that other code reads and writes through getters and setters:
 * currency, premium and family flags, auto-scroll, animations, budget thresholds and the selected
 * year. Most setters write a debug line through the logger made at the end of construction.
 */
package com.zallelia.android.comptadroid.singletons;

import android.content.Context;

import com.zallelia.android.comptadroid.DAO.AccountDAO;
import com.zallelia.android.comptadroid.DAO.ApiQueueDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.LogDAO;
import com.zallelia.android.comptadroid.DAO.NotificationDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.DAO.RecurrenceDAO;
import com.zallelia.android.comptadroid.DAO.SubCategoryDAO;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.constantes.Constantes;

/**
 * Ensemble des ressources utilise par l'application.
 */
public class Resources {

    /**
     * Set once by getInstance; nothing in this class sets it back to null.
     */
    private static Resources ourInstance = null;
    private OperationDAO operationDAO;
    private RecurrenceDAO recurrenceDAO;
    private BudgetDAO budgetDAO;
    private AccountDAO accountDAO;
    private ApiQueueDAO apiQueueDAO;
	private LogDAO logDAO;
    private SubCategoryDAO subCategoryDAO;
    private NotificationDAO notificationDAO;
    /**
     * Empty until setCurrency is called.
     */
    private String currency = "";
    private Boolean isPremiumUser = false;
    private Boolean isFamilyModeEnabled = false;
    private Boolean isOperationAutoScrollEnabled = false;
    private Boolean areAnimationsEnabled = true;
	/**
	 * The warning threshold starts at Constantes.HIGHER_BORNE and the critical one at
	 * Constantes.LOWER_BORNE. Their setters accept any int and do not check that the two keep that
	 * order.
	 */
	private int warning_threshold = Constantes.HIGHER_BORNE;
	private int critical_threshold = Constantes.LOWER_BORNE;
    /**
     * 0 means no year has been chosen yet; setCurrent_year ignores 0, so once a year is set the
     * field never goes back to 0.
     */
    private int current_year = 0;
    private Context ctx = null;
    private Logger logger = null;

    /**
     * Private, so the only way to get an instance is through getInstance. Every DAO is built first
     * and then opened in a second pass. The context is stored before the logger is created because
     * the logger is built from the stored field.
     */
    private Resources(Context pContext) {
        operationDAO = new OperationDAO(pContext);
        recurrenceDAO = new RecurrenceDAO(pContext);
        budgetDAO = new BudgetDAO(pContext);
        accountDAO = new AccountDAO(pContext);
        apiQueueDAO = new ApiQueueDAO(pContext);
        logDAO = new LogDAO(pContext);
        subCategoryDAO = new SubCategoryDAO(pContext);
        notificationDAO = new NotificationDAO(pContext);

        // Opening here lets every getter return a DAO with no further setup.
        operationDAO.open();
        recurrenceDAO.open();
        budgetDAO.open();
        accountDAO.open();
        apiQueueDAO.open();
	    logDAO.open();
        subCategoryDAO.open();
        notificationDAO.open();
	    this.ctx = pContext;
        logger = new Logger(ctx, Resources.class);
    }

    /**
     * Only the context from the first call is used. Later calls return the existing instance and
     * ignore pContext, so a call from a second screen gets DAOs tied to the first screen's
     * context.
     */
    public static Resources getInstance(Context pContext) {

        if(ourInstance == null)
            ourInstance = new Resources(pContext);

        return ourInstance;
    }

    /**
     * Only the operation, recurrence, budget and account DAOs are closed here; all DAOs share one
     * database, which the first close closes for all. ourInstance keeps pointing at this object.
     */
    public void destroy() {
        operationDAO.close();
        recurrenceDAO.close();
        budgetDAO.close();
        accountDAO.close();
    }

    public OperationDAO getOperationDAO() {
        return operationDAO;
    }

    public RecurrenceDAO getRecurrenceDAO() {
        return recurrenceDAO;
    }

    public BudgetDAO getBudgetDAO() {
        return budgetDAO;
    }

    public AccountDAO getAccountDAO() {
        return accountDAO;
    }

    public ApiQueueDAO getApiQueueDAO() {
        return apiQueueDAO;
    }

	public LogDAO getLogDAO() {
		return logDAO;
	}

    public SubCategoryDAO getSubCategoryDAO() {

        return subCategoryDAO;
    }

    public NotificationDAO getNotificationDAO() {

        return notificationDAO;
    }

    /**
     * Stores the value as given, null included, and logs it in angle brackets.
     */
    public void setCurrency(String currency) {
		this.currency = currency;
        logger.debug("Resources: Currency set to <" + this.currency + ">");
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The boxed parameter may be null, and isPremium would then return null.
     */
    public void setIsPremiumUser(Boolean premiumUser) {

		this.isPremiumUser = premiumUser;
        logger.debug("Resources: Premium user set to <" + this.isPremiumUser + ">");
	}

	public Boolean isPremium() {
		return isPremiumUser;
	}

	public int getWarning_threshold() {
		return warning_threshold;
	}

	public void setWarning_threshold(int warning_threshold) {
		this.warning_threshold = warning_threshold;
	}
	public int getCritical_threshold() {
		return critical_threshold;
	}

	public void setCritical_threshold(int critical_threshold) {
		this.critical_threshold = critical_threshold;
	}

	/**
	 * The primitive argument is boxed into the field, so it is never null.
	 */
	public void setIsFamilyModeEnabled(boolean familyModeStatus) {

        this.isFamilyModeEnabled = familyModeStatus;
        logger.debug("Resources: Family mode set to <" + this.isFamilyModeEnabled + ">");
	}

    /**
     * Unboxing is safe because this field is only ever set from primitive booleans.
     */
    public boolean isFamilyModeEnabled() {
        return isFamilyModeEnabled;
    }

	public void setIsOperationAutoScrollEnabled(boolean isOperationAutoScrollEnabled) {

		this.isOperationAutoScrollEnabled = isOperationAutoScrollEnabled;
        logger.debug("Resources: OperationAutoScroll set to <" + this.isOperationAutoScrollEnabled + ">");
	}

	/**
	 * Returns the boxed field. It is never null because the setter takes a primitive.
	 */
	public Boolean isOperationAutoScrollEnabled() {

		return isOperationAutoScrollEnabled;
	}

    public void enableAnimations(boolean enableAnimation) {

        this.areAnimationsEnabled = enableAnimation;
        logger.debug("Resources: Animation set to  <" + this.areAnimationsEnabled + ">");
    }

    public boolean areAnimationsEnabled() {
        return areAnimationsEnabled;
    }

    public int getCurrent_year() {

        return current_year;
    }

    /**
     * A 0 argument leaves the previous year in place and logs nothing. Negative values are stored
     * as given.
     */
    public void setCurrent_year(int pCurrent_year) {
        if(pCurrent_year != 0) {
            this.current_year = pCurrent_year;
            logger.debug("Resources: Switching to year <" + this.current_year + ">");
        }
    }
}
