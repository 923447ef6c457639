/*
 * Reads and writes ledger operations in the local SQLite "operation" table, converting between
 * StandardOperation objects and table rows. insert and update build a ContentValues from an
 * operation, filling missing dates with the DAO's construction date and a missing year with the
 * app's current year. Each reader runs the same fourteen-column SELECT with different WHERE
 * filters and rebuilds operations with identical cursor-to-object mapping. Most readers limit rows
 * to Resources' current year, except the ignoreYear lookup, the GUID lookup and the unsynced list.
 * The mDb handle and mContext come from DAOBase and are used by every method.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Operation DAO, manage operation contained in ledger.
 */
public class OperationDAO extends DAOBase {

    /**
     * Created in the constructor with this class as its tag; insert, delete and update write to
     * it.
     */
    private Logger logger = null;
    public static final String KEY = "id";
    public static final String MONTH = "mois";
    public static final String LIBELE = "libele";
    public static final String MONTANT = "montant";
    public static final String PRELEVE = "preleve";
    public static final String CREATED_TS = "created_ts";
    public static final String PRELEVE_TS = "preleve_ts";
    public static final String CATEGORY = "category";
    public static final String BUDGET_ID = "budget_id";
    public static final String ACCOUNT_ID = "account_id";
    /**
     * The only private column name; GUID -1 marks an operation not yet synchronized, which insert
     * and getAllUnsyncedOperations both depend on.
     */
    private static final String GUID = "guid";
    public static final String PAYMENT_METHODE = "payment_method";
    public static final String TABLE_NAME = "operation";
    public static final String YEAR = "year";
    public static final String CHECK_NO = "check_number";

    /**
     * Formatted once in the constructor, so every insert or update through one instance stamps the
     * day the DAO was built, not the day of the call.
     */
    private String current_date = "";

    public OperationDAO(Context pContext) {
        super(pContext);

        // Produces a two-digit day, two-digit month and four-digit year separated by slashes, in
        // the device's default locale.
        current_date = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        logger = new Logger(pContext, OperationDAO.class);
    }

    /**
     * Store an operation into local database.
     *
     * @param o newly created operation
     * @return operation completed with an Id
     */
    public StandardOperation insert(StandardOperation o) {

        // The duplicate check only runs for synced operations; GUID -1 skips it, so several
        // unsynced rows can coexist. On a duplicate nothing is written and the caller gets the
        // same object back with its id untouched.
        if( (o.getGuid() != -1) && (getOperationByGUID(o.getGuid()) != null)) {
            // GUID already exist, do not insert again
            logger.warning("Insert of operation stop due to duplicate: " + o.toString());
        }
        else {

            // The values are keyed by the column constants above; KEY is omitted so SQLite assigns
            // the row id.
            ContentValues cv = new ContentValues();
            cv.put(MONTH, o.getMonth());
            // Accents are stripped before storage, so a libele read back can differ from the one
            // passed in.
            cv.put(LIBELE, Utils.stripAccents(o.getLibele()));
            // The signed amount is stored as the float it is, with no rounding.
            cv.put(MONTANT, o.getMontantAsFloat());
            cv.put(PRELEVE, o.getPreleve());

            // Only preleve equal to 1 counts as completed; any other value stores the "0" marker
            // instead of a date.
            if (o.getPreleve() == 1) {
                if (!o.getPreleve_ts().isEmpty()) {// Si la date à laquelle a été complété
                    // est indiquée, l'utiliser
                    cv.put(PRELEVE_TS, o.getPreleve_ts());
                } else { // Sinon saisir la date actuelle
                    cv.put(PRELEVE_TS, current_date);
                    o.setPreleve_ts(current_date);
                }

            } else {
                // For not-yet-completed operations the date column holds the literal "0", and the
                // object's own preleve_ts is left as it was.
                cv.put(PRELEVE_TS, "0");
            }

            // Like the completion date, an empty creation date is replaced by the DAO's date and
            // written back into the object so the caller sees what was stored.
            if (!o.getCreated_ts().isEmpty()) { // Si la date à laquelle a été créé
                // est indiquée, l'utiliser
                cv.put(CREATED_TS, o.getCreated_ts());
            } else { // Sinon saisir la date actuelle
                cv.put(CREATED_TS, current_date);
                o.setCreated_ts(current_date);
            }

            // The payment method is stored as its string form and read back through
            // stringToPaymentMethod, so the two conversions must stay in step.
            cv.put(PAYMENT_METHODE, o.getPaymentMethod().toString());
            // The category is stored as its integer value and rebuilt by categoryIntegerTypeToEnum
            // on every read.
            cv.put(CATEGORY, o.getCategoryType().getIntegerValue());

            // -1 in the object maps to SQL NULL here, and every reader maps a NULL budget_id back
            // to -1, so the round trip preserves "no budget".
            if (o.getBudget_id() == -1L) {
                // No sub-budget selected
                cv.putNull(BUDGET_ID);
            } else {
                cv.put(BUDGET_ID, o.getBudget_id());
            }

            cv.put(ACCOUNT_ID, o.getAccount_id());
            // The GUID is written as given, including -1 for operations that still await
            // synchronization.
            cv.put(GUID, o.getGuid());

            // A year of 0 is treated as unset and replaced by the app's current year, which the
            // year-filtered readers then use to find this row.
            if (o.getYear() == 0) {
                o.setYear(Resources.getInstance(mContext).getCurrent_year());
            }
            cv.put(YEAR, o.getYear());
            cv.put(CHECK_NO, o.getCheckNumber());

            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
            Long generatedId = mDb.insert(TABLE_NAME, null, cv);

            //  Reference update with the internal Id
            if (generatedId != -1L) {
                // On failure the object keeps its previous id; the log line below is written
                // either way.
                o.setId(generatedId);
            }

            // Logged on every path through this branch, whether or not the row was actually
            // stored.
            logger.info("Operation added to local DB: " + o.toString());
        }

        // Returns the same instance it received, possibly with id, dates and year filled in.
        return o;
    }

    /**
     * Fetches one operation by row id; with ignoreYear false it defers to the single-argument
     * version filtered on the current year, otherwise it matches the id alone. Returns null when
     * no row matches.
     */
    public StandardOperation getOperationByID(Long operationId, boolean ignoreYear) {
        StandardOperation o;

        // The year-filtered lookup is the default path, so an operation from another year is
        // invisible unless ignoreYear is true.
        if( ! ignoreYear ) {
            o = getOperationByID(operationId);
        }
        else {
            // Same column list as every other reader, but the WHERE clause has only the id, so any
            // year can match.
            String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                    + "," + MONTANT
                    + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                    + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                    + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                    + " FROM " + TABLE_NAME + " WHERE "
                    + KEY + " = ?";

            // The id is bound as a string argument rather than concatenated into the SQL.
            Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(operationId)});

            int cid = c.getColumnIndex(KEY);
            int cmonth = c.getColumnIndex(MONTH);
            int clibele = c.getColumnIndex(LIBELE);
            int cmontant = c.getColumnIndex(MONTANT);
            int cpreleve = c.getColumnIndex(PRELEVE);
            int ccreated_ts = c.getColumnIndex(CREATED_TS);
            int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
            int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
            int ccategory = c.getColumnIndex(CATEGORY);
            int cbudgetid = c.getColumnIndex(BUDGET_ID);
            int caccountid = c.getColumnIndex(ACCOUNT_ID);
            int cguid = c.getColumnIndex(GUID);
            int cyear = c.getColumnIndex(YEAR);
            int ccheck_no = c.getColumnIndex(CHECK_NO);

            // Zero rows yields null; the cursor is closed on both branches before returning.
            if (c.getCount() == 0) {
                o = null;
                c.close();
            } else {
                c.moveToFirst();
                // The constructor takes id, month, libele, amount read as float, and preleve; the
                // remaining fields are set afterwards through setters.
                o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                        c.getString(clibele), c.getFloat(cmontant),
                        c.getInt(cpreleve));

                o.setCreated_ts(c.getString(ccreated_ts));
                o.setPreleve_ts(c.getString(cpreleve_ts));
                o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
                o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
                // A NULL budget_id, written by insert or update for "no budget", becomes -1 again.
                o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
                // A NULL account_id falls back to account 1.
                o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
                // GUID is read without a NULL check, so getLong yields 0 for a NULL value.
                o.setGuid(c.getLong(cguid));
                o.setYear(c.getInt(cyear));
                o.setCheckNumber(c.getInt(ccheck_no));

                c.close();
            }
        }
        return o;
    }

    /**
     * Finds an operation by id only among rows whose year equals Resources' current year; returns
     * null otherwise.
     */
    public StandardOperation getOperationByID(Long operationId) {
        // The current year is read on each call, so changing it in Resources changes which rows
        // this method can see.
        int currentYear = Resources.getInstance(mContext).getCurrent_year();

        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE "
                + KEY + " = ? AND " + YEAR + " = ?";

        // Two bound arguments in placeholder order: the id, then the year, both as strings.
        Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(operationId), Integer.toString(currentYear)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        StandardOperation o;

        // Only the first row is used; KEY is the row id, so at most one row can match.
        if (c.getCount() == 0) {
            o = null;
            c.close();
        } else {
            c.moveToFirst();
            o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            c.close();
        }
        return o;
    }

    /**
     * Looks up an operation by synchronization GUID across all years; insert calls it to detect
     * duplicates before writing.
     */
    public StandardOperation getOperationByGUID(Long guid) {
        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE " + GUID + " = ?";

        // When several rows share a GUID, only the first row the cursor returns is used below.
        Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(guid)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        StandardOperation o;

        // Null means the GUID is not stored locally, which lets insert proceed.
        if (c.getCount() == 0) {
            o = null;
            c.close();
        } else {
            c.moveToFirst();
            o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            c.close();
        }
        return o;
    }

    /**
     * DB may contain local operations that have not been synchronized yet
     * (their GUID is -1).
     *
     * @return List of local operation (that does not have been synchronize yet)
     */
    public ArrayList<StandardOperation> getAllUnsyncedOperations() {
        // No year filter here, so unsynced operations from every year are returned.
        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE " + GUID + " = ?";

        // -1L is bound as the string "-1", matching the GUID value insert writes for unsynced
        // operations.
        Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(-1L)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        ArrayList<StandardOperation> ret = new ArrayList<>();

        // moveToNext starts before the first row, so an empty result leaves the loop immediately
        // and an empty list is returned.
        while (c.moveToNext()) {

            StandardOperation o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            ret.add(o);
        }

        // Closed after iteration; the returned list holds independent objects and never references
        // the cursor.
        c.close();
        return ret;
    }

    /**
     * Lists the current year's operations attached to one budget id. Operations with no budget are
     * stored as NULL, so passing -1 does not match them.
     */
    public ArrayList<StandardOperation> getAllOperationForBudget(long budgetID) {
        int currentYear = Resources.getInstance(mContext).getCurrent_year();

        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE " + BUDGET_ID + " = ? AND " + YEAR + " = ?";

        // Both values are bound as strings: the budget id first, then the current year.
        Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(budgetID), Integer.toString(currentYear)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        ArrayList<StandardOperation> ret = new ArrayList<StandardOperation>();

        while (c.moveToNext()) {

            StandardOperation o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            ret.add(o);
        }

        c.close();
        return ret;
    }

    /**
     * Lists every operation of one account for the current year. Rows whose account_id is NULL are
     * not matched here even though readers map NULL to account 1.
     */
    public ArrayList<StandardOperation> getAllOperationForAccount(long account_id) {
        int currentYear = Resources.getInstance(mContext).getCurrent_year();

        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE " + ACCOUNT_ID + " = ? AND " + YEAR + " = ?";

        Cursor c = mDb.rawQuery(sqlQ, new String[]{Long.toString(account_id), Integer.toString(currentYear)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        ArrayList<StandardOperation> ret = new ArrayList<StandardOperation>();

        while (c.moveToNext()) {

            StandardOperation o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            ret.add(o);
        }

        c.close();
        return ret;
    }

    /**
     * Returns the current year's operations for one month and one account, in the order SQLite
     * yields them since no ORDER BY is given.
     */
    public ArrayList<StandardOperation> getAllOperationForMonth(int month, long account_id) {
        int currentYear = Resources.getInstance(mContext).getCurrent_year();

        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT + "," + PRELEVE
                + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE "
                + MONTH + " = ? AND "
                + ACCOUNT_ID + " = ? AND "
                + YEAR + " = ?";

        // Arguments follow the placeholder order in the WHERE clause: month, account id, year.
        Cursor c = mDb.rawQuery(sqlQ, new String[]{Integer.toString(month), Long.toString(account_id), Integer.toString(currentYear)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        ArrayList<StandardOperation> ret = new ArrayList<StandardOperation>();

        while (c.moveToNext()) {

            StandardOperation o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            ret.add(o);
        }

        c.close();
        return ret;
    }

    /**
     * Returns every operation of the current year regardless of account or budget.
     */
    public ArrayList<StandardOperation> getAllOperations() {
        int currentYear = Resources.getInstance(mContext).getCurrent_year();

        String sqlQ = "SELECT " + KEY + "," + MONTH + "," + LIBELE
                + "," + MONTANT
                + "," + PRELEVE + "," + CREATED_TS + "," + PRELEVE_TS + ","
                + PAYMENT_METHODE + "," + CATEGORY + "," + BUDGET_ID + ", "
                + ACCOUNT_ID + "," + GUID + "," + YEAR + "," + CHECK_NO
                + " FROM " + TABLE_NAME + " WHERE " + YEAR + " = ?";

        Cursor c = mDb.rawQuery(sqlQ, new String[]{Integer.toString(currentYear)});

        int cid = c.getColumnIndex(KEY);
        int cmonth = c.getColumnIndex(MONTH);
        int clibele = c.getColumnIndex(LIBELE);
        int cmontant = c.getColumnIndex(MONTANT);
        int cpreleve = c.getColumnIndex(PRELEVE);
        int ccreated_ts = c.getColumnIndex(CREATED_TS);
        int cpreleve_ts = c.getColumnIndex(PRELEVE_TS);
        int cpayment_method = c.getColumnIndex(PAYMENT_METHODE);
        int ccategory = c.getColumnIndex(CATEGORY);
        int cbudgetid = c.getColumnIndex(BUDGET_ID);
        int caccountid = c.getColumnIndex(ACCOUNT_ID);
        int cguid = c.getColumnIndex(GUID);
        int cyear = c.getColumnIndex(YEAR);
        int ccheck_no = c.getColumnIndex(CHECK_NO);

        ArrayList<StandardOperation> ret = new ArrayList<StandardOperation>();

        while (c.moveToNext()) {

            StandardOperation o = new StandardOperation(c.getLong(cid), c.getInt(cmonth),
                    c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));

            o.setCreated_ts(c.getString(ccreated_ts));
            o.setPreleve_ts(c.getString(cpreleve_ts));
            o.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            o.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            o.setBudget_id(c.isNull(cbudgetid) ? -1L : c.getLong(cbudgetid));
            o.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            o.setGuid(c.getLong(cguid));
            o.setYear(c.getInt(cyear));
            o.setCheckNumber(c.getInt(ccheck_no));

            ret.add(o);
        }

        c.close();
        return ret;
    }

    /**
     * Deletes the row with the given id; a missing id removes nothing and raises no error.
     */
    public void delete(long id) {

        logger.info("Remove operation <" + id + ">");

        // The id is bound as a string; the number of rows affected is not checked.
        mDb.delete(TABLE_NAME, KEY + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Rewrites every column of the row whose KEY equals o.getId(), using the same conversions as
     * insert; created_ts is not included, so the stored creation date is kept.
     */
    public void update(StandardOperation o) {
        ContentValues cv = new ContentValues();

        cv.put(MONTH, o.getMonth());
        cv.put(LIBELE, Utils.stripAccents(o.getLibele()));
        cv.put(MONTANT, o.getMontantAsFloat());
        cv.put(PRELEVE, o.getPreleve());

        // As in insert, only preleve equal to 1 gets a completion date; other values store the
        // "--" marker.
        if (o.getPreleve() == 1) {
            // A "--" completion date is replaced by the DAO's construction date, but unlike insert
            // the object itself is not updated.
            if (!o.getPreleve_ts().equals("--")) {// Si la date à laquelle a
                // été créé est indiquée,
                // l'utiliser
                cv.put(PRELEVE_TS, o.getPreleve_ts());
            } else { // Sinon saisir la date actuelle
                cv.put(PRELEVE_TS, current_date);
            }

        } else {
            // Not-yet-completed operations get "--" in the date column when updated.
            cv.put(PRELEVE_TS, "--");
        }

        cv.put(PAYMENT_METHODE, o.getPaymentMethod().toString());
        cv.put(CATEGORY, o.getCategoryType().getIntegerValue());

        // Same -1 to NULL mapping as insert so readers restore -1 for "no budget".
        if (o.getBudget_id() == -1L) {
            // No sub-budget selected
            cv.putNull(BUDGET_ID);
        } else {
            cv.put(BUDGET_ID, o.getBudget_id());
        }

        cv.put(ACCOUNT_ID, o.getAccount_id());
        cv.put(GUID, o.getGuid());

        // A year of 0 is replaced with the current year and written back into the object before
        // being stored.
        if (o.getYear() == 0) {
            o.setYear(Resources.getInstance(mContext).getCurrent_year());
        }
        cv.put(YEAR, o.getYear());
        cv.put(CHECK_NO, o.getCheckNumber());

        logger.info("Operation updated to local DB: " + o.toString());

        // Logged before the update runs; if no row has this id nothing changes and no error is
        // reported.
        mDb.update(TABLE_NAME, cv, KEY + " = ?",
                new String[]{String.valueOf(o.getId())});

    }

    /**
     * Clean all operations of every month
     */
    public void changeYear() {

        // Deletes rows whose month is 0 through 11, one DELETE per month, in all years since there
        // is no year filter; rows with any other month value are kept.
        for (int i = 0; i < 12; i++) {
            mDb.delete(TABLE_NAME, OperationDAO.MONTH + " = ?", new String[]{Integer.toString(i)});
        }

    }

    /**
     * A null WHERE clause makes SQLiteDatabase.delete remove every row of the table.
     */
    public void dropAll() {
        mDb.delete(TABLE_NAME, null, null);
    }
}
