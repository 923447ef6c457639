/*
 * Stores monthly budgets in the local SQLite budget table. Each row is tied to an account, a month
 * number, a year and a server guid, where -1 means not yet synced. Most readers filter on the
 * current year from the Resources singleton, so budgets of other years stay in the table but are
 * missing from getBudgetByID, getAllBudgetForAccount, getAllBudgetForMonth and getAllBudgets; only
 * getBudgetByGUID and getAllUnsyncedBudget look across years. insert and update both fill in a
 * missing year before writing, and every reader turns a NULL account id into 1. changeYear and
 * dropAll clear rows in bulk.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class BudgetDAO extends DAOBase {

	/**
	 * Column names are public, so other classes can build queries against the same table.
	 */
	public final static String TABLE_NAME = "budget";
	public final static String KEY = "id", NAME = "name", MONTH = "month", VALUE = "value",
			CURRENT_VALUE = "current_value", ACCOUNT_ID = "account_id", GUID = "guid", YEAR = "year";
	private Logger logger = null;

	public BudgetDAO(Context pContext) {
		super(pContext);
		logger = new Logger(pContext, BudgetDAO.class);
	}

	public Budget insert(Budget b) {
		// As for accounts, the guid duplicate check is skipped for the -1 sentinel, which many
		// unsynced budgets share. A guid already present leaves both the table and the object's id
		// unchanged.
		if ((b.getGuid() != -1) && (getBudgetByGUID(b.getGuid()) != null)) {
			logger.warning("Insert of budget stop due to duplicate: " + b.toString());
		} else {
			ContentValues cv = new ContentValues();
			cv.put(NAME, Utils.stripAccents(b.getName()));
			cv.put(MONTH, b.getMonth());
			cv.put(VALUE, b.getAmount());
			cv.put(CURRENT_VALUE, b.getCurrentAmount());
			cv.put(ACCOUNT_ID, b.get_account_id());
			cv.put(GUID, b.getGuid());
			// A year of 0 counts as unset and is replaced on the passed object itself, so the
			// caller sees the year that was stored. For example, with the current year set to Y, a
			// budget built with year 0 is saved and returned with year Y.
			if (b.get_year() == 0) {
				b.set_year(Resources.getInstance(mContext).getCurrent_year());
			}
			cv.put(YEAR, b.get_year());
			long generatedId = mDb.insert(TABLE_NAME, null, cv);

			if (generatedId != -1) {
				// The id is copied back only when the insert succeeded; mDb.insert returns -1
				// otherwise.
				b.setId(generatedId);
			}
			logger.info("Budget added to local DB: " + b.toString());
		}

		return b;
	}

	public void update(Budget b) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, Utils.stripAccents(b.getName()));
		cv.put(MONTH, b.getMonth());
		cv.put(VALUE, b.getAmount());
		cv.put(CURRENT_VALUE, b.getCurrentAmount());
		cv.put(ACCOUNT_ID, b.get_account_id());
		cv.put(GUID, b.getGuid());
		// The same year defaulting as in insert applies, so a budget updated with year 0 is moved
		// into the current year rather than stored as 0.
		if (b.get_year() == 0) {
			b.set_year(Resources.getInstance(mContext).getCurrent_year());
		}
		cv.put(YEAR, b.get_year());
		// The row is matched by id alone, without the year filter the readers use.
		mDb.update(TABLE_NAME, cv, KEY + " = ?", new String[] {String.valueOf(b.get_id())});

		logger.info("Budget updated to local DB: " + b.toString());
	}

	public void delete(Budget b) {
		mDb.delete(TABLE_NAME, KEY + " = ?", new String[] {String.valueOf(b.get_id())});

		logger.info("Budget removed from local DB: " + b.toString());
	}

	public Budget getBudgetByID(long id) {

		Budget budget = null;

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + KEY + " = ? AND " + YEAR
				+ " = ?";

		// Because of the year filter, an id that exists but belongs to another year returns null,
		// just like an unknown id.
		Cursor c = mDb.rawQuery(sqlQ,
				new String[] {"" + id, Integer.toString(Resources.getInstance(mContext).getCurrent_year())});

		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			int cname = c.getColumnIndex(NAME);
			int cmonth = c.getColumnIndex(MONTH);
			int cvalue = c.getColumnIndex(VALUE);
			int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
			int caccountid = c.getColumnIndex(ACCOUNT_ID);
			int cguid = c.getColumnIndex(GUID);
			int cyear = c.getColumnIndex(YEAR);

			budget = new Budget(id, c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			// A NULL account_id is read as account 1, so rows stored without an account appear
			// under that account in the per-account queries' results.
			budget.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			budget.setGuid(c.getLong(cguid));
			budget.set_year(c.getInt(cyear));
			c.close();
		}

		return budget;
	}

	public Budget getBudgetByGUID(long guid) {

		Budget budget = null;

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + GUID + " = ?";

		// No year filter is applied here, so insert's duplicate check finds a guid even when its
		// budget belongs to another year.
		Cursor c = mDb.rawQuery(sqlQ, new String[] {"" + guid});

		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			int cid = c.getColumnIndex(KEY);
			int cname = c.getColumnIndex(NAME);
			int cmonth = c.getColumnIndex(MONTH);
			int cvalue = c.getColumnIndex(VALUE);
			int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
			int caccountid = c.getColumnIndex(ACCOUNT_ID);
			int cguid = c.getColumnIndex(GUID);
			int cyear = c.getColumnIndex(YEAR);

			budget = new Budget(c.getLong(cid), c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			budget.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			budget.setGuid(c.getLong(cguid));
			budget.set_year(c.getInt(cyear));
			c.close();
		}

		return budget;
	}

	public ArrayList<Budget> getAllBudgetForAccount(long accountId) {
		ArrayList<Budget> ret = new ArrayList<Budget>();

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + ACCOUNT_ID + " = ? AND "
				+ YEAR + " = ?";

		Cursor c = mDb.rawQuery(sqlQ,
				new String[] {Long.toString(accountId), Integer.toString(Resources.getInstance(mContext)
						.getCurrent_year())});

		Budget b = null;
		// Column indexes are looked up once per query and reused for every row.
		int cid = c.getColumnIndex(KEY);
		int cname = c.getColumnIndex(NAME);
		int cmonth = c.getColumnIndex(MONTH);
		int cvalue = c.getColumnIndex(VALUE);
		int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
		int caccountid = c.getColumnIndex(ACCOUNT_ID);
		int cguid = c.getColumnIndex(GUID);
		int cyear = c.getColumnIndex(YEAR);

		// Unlike the single-row readers, there is no getCount check: moveToNext on an empty cursor
		// returns false at once, and the cursor is still closed below.
		while (c.moveToNext()) {
			b = new Budget(c.getLong(cid), c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			b.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			b.setGuid(c.getLong(cguid));
			b.set_year(c.getInt(cyear));
			ret.add(b);
		}
		c.close();
		return ret;
	}

	public ArrayList<Budget> getAllUnsyncedBudget() {
		ArrayList<Budget> ret = new ArrayList<Budget>();

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + GUID + " = ?";

		// With no year filter, unsynced budgets of every year are returned, unlike getAllBudgets.
		Cursor c = mDb.rawQuery(sqlQ, new String[] {Long.toString(-1)});

		Budget b = null;
		int cid = c.getColumnIndex(KEY);
		int cname = c.getColumnIndex(NAME);
		int cmonth = c.getColumnIndex(MONTH);
		int cvalue = c.getColumnIndex(VALUE);
		int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
		int caccountid = c.getColumnIndex(ACCOUNT_ID);
		int cguid = c.getColumnIndex(GUID);
		int cyear = c.getColumnIndex(YEAR);

		while (c.moveToNext()) {
			b = new Budget(c.getLong(cid), c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			b.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			b.setGuid(c.getLong(cguid));
			b.set_year(c.getInt(cyear));
			ret.add(b);
		}
		c.close();
		return ret;
	}

	public ArrayList<Budget> getAllBudgetForMonth(int monthNumber, long accountId) {
		ArrayList<Budget> ret = new ArrayList<Budget>();

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + MONTH
				+ " = ? AND " + ACCOUNT_ID + " = ? AND " + YEAR + " = ?";

		// All three filters must match. For example, month 3 and account 2 return only that
		// account's month-3 budgets of the current year.
		Cursor c = mDb.rawQuery(sqlQ,
				new String[] {Integer.toString(monthNumber), Long.toString(accountId),
						Integer.toString(Resources.getInstance(mContext).getCurrent_year())});

		Budget b = null;
		int cid = c.getColumnIndex(KEY);
		int cname = c.getColumnIndex(NAME);
		int cmonth = c.getColumnIndex(MONTH);
		int cvalue = c.getColumnIndex(VALUE);
		int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
		int caccountid = c.getColumnIndex(ACCOUNT_ID);
		int cguid = c.getColumnIndex(GUID);
		int cyear = c.getColumnIndex(YEAR);

		while (c.moveToNext()) {
			b = new Budget(c.getLong(cid), c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			b.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			b.setGuid(c.getLong(cguid));
			b.set_year(c.getInt(cyear));
			ret.add(b);
		}
		c.close();
		return ret;
	}

	public ArrayList<Budget> getAllBudgets() {
		ArrayList<Budget> ret = new ArrayList<Budget>();

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + MONTH + "," + VALUE + "," + CURRENT_VALUE + ","
				+ ACCOUNT_ID + "," + GUID + "," + YEAR + " FROM " + TABLE_NAME + " WHERE " + YEAR + " = ?";

		// Returns only the current year's budgets, across all accounts and months.
		Cursor c = mDb.rawQuery(sqlQ, new String[] {Integer.toString(Resources.getInstance(mContext)
				.getCurrent_year())});

		Budget b = null;
		int cid = c.getColumnIndex(KEY);
		int cname = c.getColumnIndex(NAME);
		int cmonth = c.getColumnIndex(MONTH);
		int cvalue = c.getColumnIndex(VALUE);
		int ccurrent_value = c.getColumnIndex(CURRENT_VALUE);
		int caccountid = c.getColumnIndex(ACCOUNT_ID);
		int cguid = c.getColumnIndex(GUID);
		int cyear = c.getColumnIndex(YEAR);

		while (c.moveToNext()) {
			b = new Budget(c.getLong(cid), c.getString(cname), c.getInt(cmonth), c.getFloat(cvalue), c
					.getFloat(ccurrent_value));
			b.set_account_id(c.isNull(caccountid) ? 1 : c.getLong(caccountid));
			b.setGuid(c.getLong(cguid));
			b.set_year(c.getInt(cyear));
			ret.add(b);
		}
		c.close();
		return ret;
	}

	public void changeYear() {
		// Removes budgets of months 0 to 11, whatever their year
		for (int i = 0; i < 12; i++) {
			// Runs one delete per month value, so a row whose month lies outside 0 to 11 survives.
			mDb.delete(TABLE_NAME, MONTH + " = ?", new String[] {Integer.toString(i)});
		}
	}

	public void dropAll() {
		// A null WHERE clause removes every budget of every year and account.
		mDb.delete(TABLE_NAME, null, null);
	}

}
