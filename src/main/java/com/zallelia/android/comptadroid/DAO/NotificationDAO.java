/*
 * Stores, checks, lists and clears notification texts in the notification table through the mDb
 * that DAOBase.open() sets, so open() must run first. The table itself accepts a repeated text;
 * notificationItemExistsInDB looks for an exact text match. getNotificationItems returns the rows
 * in id order, oldest first, and clearTable empties the table.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.model.NotificationItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Push-sync notification texts received since the UI was last opened.
 */
public class NotificationDAO extends DAOBase {
	private Logger logger = null;

	public NotificationDAO(Context pContext) {
		super(pContext);
		logger = new Logger(pContext, NotificationDAO.class);
	}

	private final static String TABLE_NAME = "notification";
	private final static String KEY = "id", TEXT = "text";

	/**
	 * The item's text is stored as given; its current id is ignored because the table assigns its
	 * own id.
	 */
	public NotificationItem insert(NotificationItem item) {
		ContentValues cv = new ContentValues();
		cv.put(TEXT, item.getText());
		// SQLiteDatabase.insert returns -1 when the row could not be written; the item then keeps
		// the id it came with.
		long generatedId = mDb.insert(TABLE_NAME, null, cv);

		if (generatedId != -1) {
			item.set_id(generatedId);
		}
		logger.info("NotificationItem added to local DB: " + item.toString());

		return item;
	}

	/**
	 * True when an item with the same text is stored.
	 */
	public boolean notificationItemExistsInDB(NotificationItem item) {
		// The text is bound as a parameter and compared with =, which in SQLite is case-sensitive
		// for TEXT by default, so "Sync" and "sync" count as different items.
		String sqlQ = "SELECT " + KEY + " FROM " + TABLE_NAME + " WHERE " + TEXT + " = ?";

		Cursor c = mDb.rawQuery(sqlQ, new String[] {item.getText()});
		// Only the number of matching rows is used; the ids themselves are never read.
		boolean exists = c.getCount() > 0;
		c.close();

		return exists;
	}

	/**
	 * Items come back in the order they were stored.
	 */
	public List<NotificationItem> getNotificationItems() {
		List<NotificationItem> ret = new ArrayList<NotificationItem>();
		String sqlQ = "SELECT " + KEY + "," + TEXT + " FROM " + TABLE_NAME + " ORDER BY " + KEY;

		Cursor c = mDb.rawQuery(sqlQ, new String[] {});

		int cid = c.getColumnIndex(KEY);
		int ctext = c.getColumnIndex(TEXT);

		while (c.moveToNext()) {
			ret.add(new NotificationItem(c.getLong(cid), c.getString(ctext)));
		}
		c.close();

		return ret;
	}

	public void clearTable() {
		// A null where clause deletes every row in the table.
		mDb.delete(TABLE_NAME, null, null);
	}

}
