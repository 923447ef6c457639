/*
 * Reads and clears the log table through the mDb that DAOBase.open() sets, so open() must have run
 * before either method is called. getLogs turns each row into a MyBudgetLog, and removeAll empties
 * the table.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.model.MyBudgetLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved log lines.
 */
public class LogDAO extends DAOBase {

	public LogDAO(Context pContext) {
		super(pContext);
	}

	private final static String TABLE_NAME = "log";
	private final static String KEY = "id", LEVEL = "level", DATE = "date", MESSAGE = "message";

	/**
	 * Logs come back in the order they were stored.
	 */
	public List<MyBudgetLog> getLogs() {
		// An empty table gives an empty list, never null.
		List<MyBudgetLog> ret = new ArrayList<MyBudgetLog>();
		String sqlQ = "SELECT " + KEY + "," + LEVEL + "," + DATE + "," + MESSAGE + " FROM " + TABLE_NAME
				+ " ORDER BY " + KEY;

		Cursor c = mDb.rawQuery(sqlQ, new String[] {});

		// Column indexes are looked up once, before the loop, and reused for every row.
		int cid = c.getColumnIndex(KEY);
		int clevel = c.getColumnIndex(LEVEL);
		int cdate = c.getColumnIndex(DATE);
		int cmessage = c.getColumnIndex(MESSAGE);

		while (c.moveToNext()) {
			ret.add(new MyBudgetLog(c.getLong(cid), c.getString(clevel), c.getString(cdate), c.getString(cmessage)));
		}
		c.close();

		return ret;
	}

	public void removeAll() {
		// A null where clause deletes every row; with AUTOINCREMENT the deleted ids are not
		// reused, so new lines keep getting higher ids.
		mDb.delete(TABLE_NAME, null, null);
	}

}
