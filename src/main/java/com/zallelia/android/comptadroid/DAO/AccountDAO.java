/*
 * Maps rows of the local SQLite account table to Account objects and back, through the mDb handle
 * inherited from DAOBase. A guid of -1 marks an account not yet matched to a server record: insert
 * skips its duplicate check for that value, and getAllUnsyncedAccounts selects exactly those rows.
 * Names are written with accents stripped and types as their integer value, and every reader
 * converts that integer back to the enum. Every query closes its cursor before returning, on the
 * empty path as well.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.Account;

import java.util.ArrayList;

public class AccountDAO extends DAOBase {
	private Logger logger = null;

	public AccountDAO(Context pContext) {
		super(pContext);
		logger = new Logger(pContext, AccountDAO.class);
	}

	private final static String TABLE_NAME = "account";
	private final static String KEY = "id", NAME = "name", TYPE = "type", GUID = "guid";

	public Account insert(Account account) {
		// The guid lookup runs only for synced accounts, because a -1 lookup would match any
		// unsynced row and block every new local account. When a row with this guid exists,
		// nothing is written and the account comes back with its id untouched.
		if ((account.getGuid() != -1) && (getAccountByGUID(account.getGuid()) != null)) {
			logger.warning("Insert of account stop due to duplicate: " + account.toString());
		} else {
			ContentValues cv = new ContentValues();
			cv.put(NAME, Utils.stripAccents(account.get_name()));
			cv.put(TYPE, account.get_type().getValue());
			cv.put(GUID, account.getGuid());
			// mDb.insert returns -1 on failure; only a real row id is copied onto the passed
			// object, which is also the return value.
			long generatedId = mDb.insert(TABLE_NAME, null, cv);

			if (generatedId != -1) {
				account.set_id(generatedId);
			}
			logger.info("Account added to local DB: " + account.toString());
		}

		return account;
	}

	public void update(Account account) {
		ContentValues cv = new ContentValues();
		cv.put(NAME, Utils.stripAccents(account.get_name()));
		cv.put(TYPE, account.get_type().getValue());
		cv.put(GUID, account.getGuid());

		// All three columns are rewritten, guid included, so setting a guid on the object and
		// calling update is enough to drop the row out of getAllUnsyncedAccounts.
		mDb.update(TABLE_NAME, cv, KEY + " = ?", new String[] {String.valueOf(account.get_id())});

		logger.info("Account updated to local DB: " + account.toString());
	}

	public void delete(Account account) {
		mDb.delete(TABLE_NAME, KEY + " = ?", new String[] {String.valueOf(account.get_id())});

		logger.info("Account removed from local DB: " + account.toString());
	}

	public ArrayList<Account> getAllAccounts() {
		ArrayList<Account> ret = new ArrayList<Account>();
		// Every reader selects the same four columns, so the column-index lookups below always
		// find their columns.
		String sqlQ = "SELECT " + KEY + "," + NAME + "," + TYPE + "," + GUID + " FROM " + TABLE_NAME;

		Cursor c = mDb.rawQuery(sqlQ, new String[] {});

		if (c.getCount() == 0) {
			c.close();
		} else {

			Account a = null;

			int cname = c.getColumnIndex(NAME);
			int cid = c.getColumnIndex(KEY);
			int ctype = c.getColumnIndex(TYPE);
			int cguid = c.getColumnIndex(GUID);

			// Rows come back in the order SQLite yields them, since no ORDER BY is applied.
			while (c.moveToNext()) {
				a = new Account(c.getLong(cid), c.getString(cname), Utils.Account.accountIntegerTypeToEnum(c.getInt(ctype)));
				a.setGuid(c.getLong(cguid));
				ret.add(a);
			}
			c.close();
		}

		return ret;
	}

	public ArrayList<Account> getAllUnsyncedAccounts() {
		ArrayList<Account> ret = new ArrayList<Account>();
		String sqlQ = "SELECT " + KEY + "," + NAME + "," + TYPE + "," + GUID + " FROM " + TABLE_NAME + " WHERE "
				+ GUID + " = ?";

		// Only rows still carrying the -1 guid are returned, and the list is empty rather than
		// null when every account is synced.
		Cursor c = mDb.rawQuery(sqlQ, new String[] {Long.toString(-1)});

		if (c.getCount() == 0) {
			c.close();
		} else {

			Account a = null;

			int cname = c.getColumnIndex(NAME);
			int cid = c.getColumnIndex(KEY);
			int ctype = c.getColumnIndex(TYPE);
			int cguid = c.getColumnIndex(GUID);

			while (c.moveToNext()) {
				a = new Account(c.getLong(cid), c.getString(cname), Utils.Account.accountIntegerTypeToEnum(c.getInt(ctype)));
				a.setGuid(c.getLong(cguid));
				ret.add(a);
			}
			c.close();
		}

		return ret;
	}

	public Account getAccountById(long id) {

		Account a = null;

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + TYPE + "," + GUID + " FROM " + TABLE_NAME + " WHERE " + KEY
				+ " = ?";

		Cursor c = mDb.rawQuery(sqlQ, new String[] {"" + id});

		if (c.getCount() == 0) {
			c.close();
		} else {
			c.moveToFirst();
			int cname = c.getColumnIndex(NAME);
			int ctype = c.getColumnIndex(TYPE);
			int cguid = c.getColumnIndex(GUID);

			// The id argument is reused instead of being read back, since the WHERE clause already
			// matched it.
			a = new Account(id, c.getString(cname), Utils.Account.accountIntegerTypeToEnum(c.getInt(ctype)));
			a.setGuid(c.getLong(cguid));
			c.close();
		}

		return a;
	}

	public Account getAccountByGUID(long guid) {

		Account a = null;

		String sqlQ = "SELECT " + KEY + "," + NAME + "," + TYPE + "," + GUID + " FROM " + TABLE_NAME + " WHERE " + GUID
				+ " = ?";

		Cursor c = mDb.rawQuery(sqlQ, new String[] {"" + guid});

		if (c.getCount() == 0) {
			c.close();
		} else {
			// If several rows share a guid, only the first one the cursor yields is returned; null
			// means no match.
			c.moveToFirst();
			int cid = c.getColumnIndex(KEY);
			int cname = c.getColumnIndex(NAME);
			int ctype = c.getColumnIndex(TYPE);
			int cguid = c.getColumnIndex(GUID);

			a = new Account(c.getLong(cid), c.getString(cname), Utils.Account.accountIntegerTypeToEnum(c.getInt(ctype)));
			a.setGuid(c.getLong(cguid));
			c.close();
		}

		return a;
	}

	// delete all account
	public void dropAll() {
		// A null WHERE clause deletes every row in the table.
		mDb.delete(TABLE_NAME, null, null);
	}

}
