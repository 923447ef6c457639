/*
 * Defines and creates the schema of the app's one SQLite database file through SQLiteOpenHelper.
 * Each table is a CREATE TABLE string constant. onCreate runs them all once, the first time the
 * helper opens a file that does not exist yet. The DAOs then read and write these tables through
 * the database the helper returns. Tables with a guid column default it to -1, and operation and
 * budget default year to 0, so an insert that leaves those columns out still stores the marker
 * values described beside the account and operation tables.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the local database. The column names are those the DAOs use; the columns are listed in
 * the order of the DAOs' SELECT lists.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * File name under the app's database directory; a different name makes the helper open a new,
	 * empty database.
	 */
	public static final String DB_NAME = "comptadroid.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in an existing file; raising it makes
	 * the helper call onUpgrade on that file instead of onCreate.
	 */
	public static final int DB_VERSION = 1;

	// guid -1 marks a row never synced. account_id NULL is read as account 1.
	private static final String ACCOUNT_TABLE_CREATE = "CREATE TABLE account ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, "
			+ "type INTEGER, "
			+ "guid INTEGER DEFAULT -1);";

	// budget_id NULL means no budget; year 0 means not set; check_number 0 means none.
	private static final String OPERATION_TABLE_CREATE = "CREATE TABLE operation ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "mois INTEGER, "
			+ "libele TEXT, "
			+ "montant REAL, "
			+ "preleve INTEGER, "
			+ "created_ts TEXT, "
			+ "preleve_ts TEXT, "
			+ "payment_method TEXT, "
			+ "category INTEGER, "
			+ "budget_id INTEGER, "
			+ "account_id INTEGER, "
			+ "guid INTEGER DEFAULT -1, "
			+ "year INTEGER DEFAULT 0, "
			+ "check_number INTEGER DEFAULT 0);";

	private static final String RECURRENCE_TABLE_CREATE = "CREATE TABLE recurrence ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "libele TEXT, "
			+ "montant REAL, "
			+ "preleve INTEGER, "
			+ "payment_method TEXT, "
			+ "category INTEGER, "
			+ "account_id INTEGER, "
			+ "guid INTEGER DEFAULT -1);";

	private static final String BUDGET_TABLE_CREATE = "CREATE TABLE budget ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, "
			+ "month INTEGER, "
			+ "value REAL, "
			+ "current_value REAL, "
			+ "account_id INTEGER, "
			+ "guid INTEGER DEFAULT -1, "
			+ "year INTEGER DEFAULT 0);";

	/**
	 * Each queued row holds integer codes for an action and an object kind plus two ids, oid and
	 * oid_local; unlike the synced tables it has no guid column.
	 */
	private static final String API_QUEUE_TABLE_CREATE = "CREATE TABLE api_queue ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "action INTEGER, "
			+ "object INTEGER, "
			+ "oid INTEGER, "
			+ "oid_local INTEGER);";

	private static final String SUB_CATEGORY_TABLE_CREATE = "CREATE TABLE sub_category ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "name TEXT, "
			+ "main_cat_id INTEGER, "
			+ "guid INTEGER DEFAULT -1);";

	private static final String LOG_TABLE_CREATE = "CREATE TABLE log ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "level TEXT, "
			+ "date TEXT, "
			+ "message TEXT);";

	private static final String NOTIFICATION_TABLE_CREATE = "CREATE TABLE notification ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "text TEXT);";

	public DatabaseHandler(Context context) {
		// A null cursor factory makes the helper use the default cursor.
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs only when the database file is new, so a table added here reaches existing installs
	 * only through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No table declares a REFERENCES constraint, so the order of these statements does not
		// matter.
		db.execSQL(ACCOUNT_TABLE_CREATE);
		db.execSQL(OPERATION_TABLE_CREATE);
		db.execSQL(RECURRENCE_TABLE_CREATE);
		db.execSQL(BUDGET_TABLE_CREATE);
		db.execSQL(API_QUEUE_TABLE_CREATE);
		db.execSQL(SUB_CATEGORY_TABLE_CREATE);
		db.execSQL(LOG_TABLE_CREATE);
		db.execSQL(NOTIFICATION_TABLE_CREATE);
	}

	/**
	 * Version 1 is the only schema, so there is nothing to upgrade from.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
