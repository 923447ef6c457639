/*
 * Persists the queue of pending server calls. Each row holds an action code, an object-type code,
 * the target object's id and a 1/0 flag telling whether that id is a local row id or a server id.
 * insert first asks getApiQueueItemByObjectID whether the same object is already queued, and
 * getAll returns every queued entry. update and delete address an entry by its own queue id. Enum
 * values are stored as integers and come back through the Utils.Api converters.
 */
package com.zallelia.android.comptadroid.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;

import java.util.ArrayList;

public class ApiQueueDAO extends DAOBase {
	private Logger logger = null;

	public ApiQueueDAO(Context pContext) {
		super(pContext);
		logger = new Logger(pContext, ApiQueueDAO.class);
	}

	private final static String TABLE_NAME = "api_queue";
	private final static String KEY = "id", ACTION = "action", OBJECT = "object", OID = "oid", OID_LOCAL = "oid_local";

	public ApiQueueItem insert(ApiQueueItem item) {
		// An object of this type already queued blocks the insert, so a second action on the same
		// object is dropped and the item keeps its old id. A queued server id does not block a
		// local id of the same number, nor the reverse.
		ApiQueueItem queued = getApiQueueItemByObjectID(item.get_object_id(), item.get_object_type());
		if (queued != null && queued.is_is_oid_local() == item.is_is_oid_local()) {
			logger.warning("ApiQueueItem is already in queue, do not insert it");
		} else {
			ContentValues cv = new ContentValues();
			// Action and object type are stored as integer codes, so getAll and
			// getApiQueueItemByObjectID must decode them with the matching converters.
			cv.put(ACTION, item.get_action().getValue());
			cv.put(OBJECT, item.get_object_type().getValue());
			cv.put(OID, item.get_object_id());
			// SQLite has no boolean column, so the local-id flag is stored as 1 or 0 and read back
			// as "equals 1".
			cv.put(OID_LOCAL, item.is_is_oid_local() ? 1 : 0);
			long generatedId = mDb.insert(TABLE_NAME, null, cv);

			// The new queue id is copied onto the item only when the insert succeeded; the same
			// object is returned either way.
			if (generatedId != -1) {
				item.set_id(generatedId);
			}
			logger.info("ApiQueueItem added to local DB: " + item.toString());
		}

		return item;
	}

	public void update(ApiQueueItem item) {
		ContentValues cv = new ContentValues();
		cv.put(ACTION, item.get_action().getValue());
		cv.put(OBJECT, item.get_object_type().getValue());
		cv.put(OID, item.get_object_id());
		cv.put(OID_LOCAL, item.is_is_oid_local() ? 1 : 0);

		// Every column is rewritten for the row with this queue id, so an entry loaded by getAll
		// can change its action in place without creating a second entry.
		mDb.update(TABLE_NAME, cv, KEY + " = ?", new String[] {String.valueOf(item.get_id())});

		logger.info("ApiQueueItem updated to local DB: " + item.toString());
	}

	public void delete(ApiQueueItem item) {
		// An unsynced row may have no queue entry (its queued push failed): nothing to remove.
		if (item == null)
			return;
		// Removal is by queue id, so the item must carry the id this table assigned (from insert,
		// getAll or the lookup) to match a row.
		mDb.delete(TABLE_NAME, KEY + " = ?", new String[] {String.valueOf(item.get_id())});

		logger.info("ApiQueueItem removed from local DB: " + item.toString());
	}

	public ApiQueueItem getApiQueueItemByObjectID(Long objectID, EApiObjectType objectType) {

		ApiQueueItem item = null;

		String sqlQ = "SELECT " + KEY + "," + ACTION + "," + OBJECT + "," + OID + "," + OID_LOCAL + " FROM "
				+ TABLE_NAME + " WHERE " + OID + " = ? AND " + OBJECT + " = ?";

		Cursor c = mDb.rawQuery(sqlQ, new String[] {"" + objectID, "" + objectType.getValue()});

		if (c.getCount() == 0) {
			c.close();
		} else {
			// Only the first matching row is read; null means the object has no queued action.
			c.moveToFirst();
			int ckey = c.getColumnIndex(KEY);
			int caction = c.getColumnIndex(ACTION);
			int cobject = c.getColumnIndex(OBJECT);
			int coid = c.getColumnIndex(OID);
			int coidloc = c.getColumnIndex(OID_LOCAL);

			item = new ApiQueueItem(c.getLong(ckey), Utils.Api.apiActionIntegerTypeToEnum(c.getInt(caction)),
					Utils.Api.apiObjectIntegerTypeToEnum(c.getInt(cobject)), c.getLong(coid), c.getInt(coidloc) == 1);
			c.close();
		}

		return item;
	}

	public ArrayList<ApiQueueItem> getAll() {
		ArrayList<ApiQueueItem> ret = new ArrayList<ApiQueueItem>();
		String sqlQ = "SELECT " + KEY + "," + ACTION + "," + OBJECT + "," + OID + "," + OID_LOCAL + " FROM "
				+ TABLE_NAME;

		Cursor c = mDb.rawQuery(sqlQ, new String[] {});

		if (c.getCount() == 0) {
			c.close();
		} else {

			ApiQueueItem item = null;
			EApiActionType action;
			EApiObjectType object;

			int cid = c.getColumnIndex(KEY);
			int caction = c.getColumnIndex(ACTION);
			int cobject = c.getColumnIndex(OBJECT);
			int coid = c.getColumnIndex(OID);
			int coidloc = c.getColumnIndex(OID_LOCAL);

			// Each row becomes one item in cursor order, and an empty table yields an empty list
			// rather than null.
			while (c.moveToNext()) {
				action = Utils.Api.apiActionIntegerTypeToEnum(c.getInt(caction));
				object = Utils.Api.apiObjectIntegerTypeToEnum(c.getInt(cobject));
				item = new ApiQueueItem(c.getLong(cid), action, object, c.getLong(coid), c.getInt(coidloc) == 1);
				ret.add(item);
			}
			c.close();
		}

		return ret;
	}

}
