/*
 * Pushes newly created recurrences to the server in a background task and saves the server's
 * answer locally. The local ids are gathered and, when family mode is on, sent through
 * ApiRecurrenceManager.addRecurrence. The returned recurrences are saved through the recurrence
 * DAO. Any DELETED recurrence queue item still holding one of those local ids is then switched to
 * the returned GUID. Failed calls queue each id as an INSERTED item, and a refresh broadcast is
 * sent unless the server refused the connection.
 */
package com.zallelia.android.comptadroid.api.tasks.recurrence;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiRecurrenceManager;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the first list passed to execute is read, and the result is always 0.
 */
public class ApiRecurrenceInsertTask extends AsyncTask<List<RecurrenceOperation>, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiRecurrenceInsertTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiRecurrenceInsertTask.class);
    }

    @Override
    protected Integer doInBackground(List<RecurrenceOperation>... params) {
        // An empty list gives no ids; with family mode on, addRecurrence is still called with that
        // empty list.
        List<RecurrenceOperation> operations = params[0];
        List<Long> operationIds = new ArrayList<Long>();
        // The ids are taken once, in list order, because both the server call and the retry queue
        // use local ids.
        for (RecurrenceOperation r : operations) {
            operationIds.add(r.getId());
        }
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of recurrence insertion
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        // The preference defaults to false when it has never been set.
        if (familyMode) {
            ApiRecurrenceManager api = new ApiRecurrenceManager(_ctx);
            try {
                // The save and remap loop below then runs over the server's returned objects
                // instead of the caller's list.
                operations = api.addRecurrence(operationIds);
            } catch (ApiException e) {
                if (e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    for (Long id : operationIds) {
                        // The true flag records that the object id is a local id, not a server
                        // GUID.
                        ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.RECURRENCE, id, true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                    }
                    // Leaving here skips the save loop and the refresh broadcast.
                    return 0;
                } else {
                    // Other errors queue the recurrences as well; no GUID came back, so the loop
                    // below has nothing to save or remap, and the refresh still fires.
                    logger.error("Error when inserting recurrence to server. (" + e.getCode() + "): " + e.getMessage());
                    for (Long id : operationIds) {
                        ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.RECURRENCE, id, true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                    }
                    operations = new ArrayList<RecurrenceOperation>();
                }
            }
        }

        // With family mode off, operations is still the caller's list, so each recurrence is saved
        // again as given and the queue is searched for it as well.
        for (RecurrenceOperation o : operations) {
            Resources.getInstance(_ctx).getRecurrenceDAO().update(o);
            Long GUID = o.getGuid();
            Long ID = o.getId();
            // The full queue is reloaded for each recurrence, so the cost is the number of
            // recurrences times the queue size.
            ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
            for (ApiQueueItem item : items) {
                // Only DELETED recurrence items that still hold a matching local id are changed;
                // for example, a queued delete for local id 4 is rewritten to the GUID returned
                // for recurrence 4 and its local flag is cleared.
                if (item.get_object_type().equals(EApiObjectType.RECURRENCE) && item.get_action().equals(EApiActionType.DELETED)
                        && item.is_is_oid_local() && item.get_object_id() == ID) {
                    item.set_is_oid_local(false);
                    item.set_object_id(GUID);
                    Resources.getInstance(_ctx).getApiQueueDAO().update(item);
                }
            }
        }

        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);

        return 0;
    }
}
