/*
 * Reads and writes the recurrence table as RecurrenceOperation objects, using the mDb handle
 * inherited from DAOBase. Each read runs a raw SELECT of the same eight columns and looks up their
 * indexes. It then builds each object from id, label, amount and preleve, and adds payment method,
 * category, account id and guid through setters. Inserts and updates write the same columns
 * through ContentValues keyed by the constants below. A guid of -1 marks a record with no GUID
 * yet: insert skips its duplicate check for it, and getAllUnsyncedRecurrences selects by it.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;

import java.util.ArrayList;

/**
 * 
 * Data Access Object for recurrent operations.
 *
 */
public class RecurrenceDAO extends DAOBase {

    // ATTRIBUTES
    public static final String TABLE_NAME = "recurrence";
    /**
     * Column names used by insert and update; the read queries spell the same names as literals,
     * so a rename must change both places.
     */
    public static final String KEY = "id";
    public static final String LIBELE = "libele";
    public static final String MONTANT = "montant";
    public static final String PRELEVE = "preleve";
    public static final String PAYMENT_METHODE = "payment_method";
    public static final String CATEGORY = "category";
    public static final String ACCOUNT_ID = "account_id";
    private static final String GUID = "guid";

    // LOGGER
    private Logger logger = null;

    // CONSTRUCTOR
    public RecurrenceDAO(Context pContext) {
        super(pContext);

        // Build logger
        logger = new Logger(pContext, RecurrenceDAO.class);
    }

    // METHODS
    /**
     * Retrieve all recurrent operations for an account.
     * @param accountID The account ID.
     */
    public ArrayList<RecurrenceOperation> getAllRecurrences(long accountID) {
        // The account id is bound as a "?" argument rather than joined into the SQL text.
        String sqlQ = "SELECT id,libele,montant,preleve,payment_method,category, account_id,guid FROM recurrence WHERE account_id = ?";
        Cursor c = mDb.rawQuery(sqlQ, new String[] { Long.toString(accountID) });
        // Column indexes are resolved once from the cursor, before the loop, and reused for every
        // row.
        int cid = c.getColumnIndex("id");
        int clibele = c.getColumnIndex("libele");
        int cmontant = c.getColumnIndex("montant");
        int cpreleve = c.getColumnIndex("preleve");
        int cpayment_method = c.getColumnIndex("payment_method");
        int ccategory = c.getColumnIndex("category");
        int caccountid = c.getColumnIndex("account_id");
        int cguid = c.getColumnIndex("guid");

        ArrayList<RecurrenceOperation> ret = new ArrayList<RecurrenceOperation>();
        while (c.moveToNext()) {
            // A row's label, amount and preleve go through the constructor; the other fields are
            // set afterwards.
            RecurrenceOperation r = new RecurrenceOperation(c.getLong(cid), c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));
            // The payment method is stored as its toString text by insert and update, and is
            // turned back into the enum here.
            r.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            // The category is stored as its integer value and mapped back to the enum on read.
            r.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            // A row whose account_id is NULL is reported as belonging to account 1, so a row
            // written without an account reads back with getAccount_id() equal to 1.
            r.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            r.setGuid(c.getLong(cguid));
            ret.add(r);
        }
        // When no row matches, the loop never runs and an empty list is returned after the cursor
        // closes.
        c.close();

        return ret;
    }

    /**
     * Retrieve recurrent operations that have no GUID yet (GUID -1).
     */
    public ArrayList<RecurrenceOperation> getAllUnsyncedRecurrences() {
        String sqlQ = "SELECT id,libele,montant,preleve,payment_method,category, account_id,guid FROM recurrence WHERE guid = ?";
        // Selects rows still carrying the -1 "no GUID" marker, which insert writes unchanged when
        // the caller passes -1.
        Cursor c = mDb.rawQuery(sqlQ, new String[] { Long.toString(-1) });
        int cid = c.getColumnIndex("id");
        int clibele = c.getColumnIndex("libele");
        int cmontant = c.getColumnIndex("montant");
        int cpreleve = c.getColumnIndex("preleve");
        int cpayment_method = c.getColumnIndex("payment_method");
        int ccategory = c.getColumnIndex("category");
        int caccountid = c.getColumnIndex("account_id");
        int cguid = c.getColumnIndex("guid");

        ArrayList<RecurrenceOperation> ret = new ArrayList<RecurrenceOperation>();
        while (c.moveToNext()) {
            RecurrenceOperation r = new RecurrenceOperation(c.getLong(cid), c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));
            r.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            r.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            r.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            r.setGuid(c.getLong(cguid));
            ret.add(r);
        }
        c.close();

        return ret;
    }

    /**
     * Select all recurrent operations.
     */
    public ArrayList<RecurrenceOperation> getAllRecurrences() {
        String sqlQ = "SELECT id,libele,montant,preleve,payment_method,category, account_id,guid FROM recurrence";
        // No WHERE clause, so there are no arguments to bind and null is passed.
        Cursor c = mDb.rawQuery(sqlQ, null);
        int cid = c.getColumnIndex("id");
        int clibele = c.getColumnIndex("libele");
        int cmontant = c.getColumnIndex("montant");
        int cpreleve = c.getColumnIndex("preleve");
        int cpayment_method = c.getColumnIndex("payment_method");
        int ccategory = c.getColumnIndex("category");
        int caccountid = c.getColumnIndex("account_id");
        int cguid = c.getColumnIndex("guid");

        ArrayList<RecurrenceOperation> ret = new ArrayList<RecurrenceOperation>();
        while (c.moveToNext()) {
            RecurrenceOperation r = new RecurrenceOperation(c.getLong(cid), c.getString(clibele), c.getFloat(cmontant),
                    c.getInt(cpreleve));
            r.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
            r.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
            r.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
            r.setGuid(c.getLong(cguid));
            ret.add(r);
        }
        c.close();

        return ret;
    }

    /**
     * Insert a recurrent operation in DB.
     * @param r The recurrent operation.
     */
    public RecurrenceOperation insert(RecurrenceOperation r) {
        // The duplicate check runs only for a real guid. For example, inserting a guid of 42 when
        // a row with guid 42 exists logs a warning, writes nothing and returns r with its id
        // unchanged. A guid of -1 is always inserted, since several records may share that marker.
        if (r.getGuid() != -1 && getRecurrenceByGUID(r.getGuid()) != null) {
            logger.warning("Insert of recurrence stop due to duplicate: " + r.toString());
        } else {
            ContentValues cv = new ContentValues();
            // The label is stored without accents, but r keeps its original label, so the returned
            // object can differ from what a later read gives.
            cv.put(LIBELE, Utils.stripAccents(r.getLibele()));
            // The signed amount is stored as the float it is, and reads use getFloat.
            cv.put(MONTANT, r.getMontantAsFloat());
            cv.put(PRELEVE, r.getPreleve());
            // Stored as text so the reads can convert it back with stringToPaymentMethod.
            cv.put(PAYMENT_METHODE, r.getPaymentMethod().toString());
            cv.put(CATEGORY, r.getCategoryType().getIntegerValue());
            cv.put(ACCOUNT_ID, r.getAccount_id());
            cv.put(GUID, r.getGuid());

            // SQLiteDatabase.insert returns -1 on failure; in that case r keeps whatever id it
            // already had.
            Long generatedId = mDb.insert(TABLE_NAME, null, cv);
            if (generatedId != -1) {
                r.setId(generatedId);
            }
            // This message is logged even when the insert failed.
            logger.info("Recurrence added to local DB: " + r.toString());
        }

        return r;
    }

    /**
     * Delete a recurrent operation.
     * @param id The recurrent operation ID.
     */
    public void delete(long id) {
        // Matches on the local row id, not the guid; an id with no row deletes nothing.
        mDb.delete(TABLE_NAME, "id = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Update a recurrent operation
     * @param r New recurrent operation data.
     */
    public void update(RecurrenceOperation r) {
        // Every column, guid included, is overwritten, so r must hold complete data, not only the
        // fields being changed.
        ContentValues cv = new ContentValues();
        cv.put(LIBELE, Utils.stripAccents(r.getLibele()));
        cv.put(MONTANT, r.getMontantAsFloat());
        cv.put(PRELEVE, r.getPreleve());
        cv.put(PAYMENT_METHODE, r.getPaymentMethod().toString());
        cv.put(CATEGORY, r.getCategoryType().getIntegerValue());
        cv.put(ACCOUNT_ID, r.getAccount_id());
        cv.put(GUID, r.getGuid());

        // The row is found by r's local id; if no row has that id, nothing changes but the info
        // line is still logged.
        mDb.update(TABLE_NAME, cv, "id = ?", new String[] { String.valueOf(r.getId()) });
        logger.info("Recurrence updated to local DB: " + r.toString());
    }

    /**
     * Select a recurrent operation based on its ID.
     * @param recurrenceId The recurrent operation ID.
     */
    public RecurrenceOperation getRecurrenceById(Long recurrenceId) {
        RecurrenceOperation r = null;

        String sqlQ = "SELECT id,libele,montant,preleve,payment_method,category, account_id,guid FROM recurrence WHERE id = ?";
        Cursor c = mDb.rawQuery(sqlQ, new String[] { Long.toString(recurrenceId) });
        int cid = c.getColumnIndex("id");
        int clibele = c.getColumnIndex("libele");
        int cmontant = c.getColumnIndex("montant");
        int cpreleve = c.getColumnIndex("preleve");
        int cpayment_method = c.getColumnIndex("payment_method");
        int ccategory = c.getColumnIndex("category");
        int caccountid = c.getColumnIndex("account_id");
        int cguid = c.getColumnIndex("guid");

        // An empty result closes the cursor and leaves r null, which the caller gets as "not
        // found".
        if (c.getCount() == 0) {
            c.close();
        } else {
            // The loop body runs once: moveToFirst succeeds because the count is non-zero, and the
            // break ends it after the first row.
            while (c.moveToFirst()) {
                r = new RecurrenceOperation(c.getLong(cid), c.getString(clibele), c.getFloat(cmontant),
                        c.getInt(cpreleve));
                r.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
                r.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
                r.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
                r.setGuid(c.getLong(cguid));
                break;
            }
            c.close();
        }

        return r;
    }

    /**
     * Select a recurrent operation based on its GUID.
     * @param guid The recurrent operation GUID.
     */
    public RecurrenceOperation getRecurrenceByGUID(Long guid) {
        RecurrenceOperation r = null;

        // If several rows share a guid, only the first is returned. insert relies on a null result
        // here to decide that a guid is new.
        String sqlQ = "SELECT id,libele,montant,preleve,payment_method,category, account_id,guid FROM recurrence WHERE guid = ?";
        Cursor c = mDb.rawQuery(sqlQ, new String[] { Long.toString(guid) });
        int cid = c.getColumnIndex("id");
        int clibele = c.getColumnIndex("libele");
        int cmontant = c.getColumnIndex("montant");
        int cpreleve = c.getColumnIndex("preleve");
        int cpayment_method = c.getColumnIndex("payment_method");
        int ccategory = c.getColumnIndex("category");
        int caccountid = c.getColumnIndex("account_id");
        int cguid = c.getColumnIndex("guid");

        if (c.getCount() == 0) {
            c.close();
        } else {
            // As in getRecurrenceById, the first row is read once and the break stops the loop.
            while (c.moveToFirst()) {
                r = new RecurrenceOperation(c.getLong(cid), c.getString(clibele), c.getFloat(cmontant),
                        c.getInt(cpreleve));
                r.setPaymentMethod(Utils.PaymentMethod.stringToPaymentMethod(c.getString(cpayment_method)));
                r.setCategoryType(Utils.Category.categoryIntegerTypeToEnum(c.getInt(ccategory)));
                r.setAccount_id(c.isNull(caccountid) ? 1L : c.getLong(caccountid));
                r.setGuid(c.getLong(cguid));
                break;
            }
            c.close();
        }

        return r;
    }

    /**
     * Delete all recurrent operation.
     */
    public void dropAll() {
        // A null WHERE clause deletes every row in the table, across all accounts.
        mDb.delete(TABLE_NAME, null, null);
    }
}
