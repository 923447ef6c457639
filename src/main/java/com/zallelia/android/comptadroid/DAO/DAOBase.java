package com.zallelia.android.comptadroid.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of every DAO. All DAOs share one open helper, built from the application context by the
 * first DAO, so they all work on the same database.
 */
public abstract class DAOBase {

	protected SQLiteDatabase mDb = null;
	protected Context mContext = null;

	/**
	 * Static, so every DAO works through the one helper built by the first constructor.
	 */
	private static DatabaseHandler mHandler = null;

	public DAOBase(Context pContext) {
		this.mContext = pContext;
		if (mHandler == null) {
			mHandler = new DatabaseHandler(pContext.getApplicationContext());
		}
	}

	public SQLiteDatabase open() {
		// The first call creates the database file and its tables through
		// DatabaseHandler.onCreate.
		mDb = mHandler.getWritableDatabase();
		return mDb;
	}

	/**
	 * The database is shared, so closing it closes it for every DAO.
	 */
	public void close() {
		mDb.close();
	}
}
