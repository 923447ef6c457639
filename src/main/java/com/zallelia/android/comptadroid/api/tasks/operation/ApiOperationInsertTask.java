/*
 * Pushes newly created operations to the server in a background task and writes the server's
 * answer back into local storage. doInBackground collects the local ids and, only when the
 * family-mode preference is on, sends them through ApiOperationManager.addOperation. It saves the
 * returned operations through the operation DAO. Any DELETED operation queue item still holding
 * one of those local ids is then rewritten to hold the returned GUID. If the call fails, each id
 * is queued as an INSERTED item so the insert can be retried later.
 */
package com.zallelia.android.comptadroid.api.tasks.operation;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiOperationManager;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the first list passed to execute is read, and the result is always 0, so callers learn
 * nothing of the outcome from it.
 */
public class ApiOperationInsertTask extends AsyncTask<List<StandardOperation>, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiOperationInsertTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiOperationInsertTask.class);
    }

    @Override
    protected Integer doInBackground(List<StandardOperation>... params) {
        // An empty list yields no ids; with family mode on, addOperation is still called with an
        // empty list.
        List<StandardOperation> operations = params[0];
        // The server call and the retry queue both work on local ids, so they are gathered once
        // here, in list order.
        List<Long> operationIds = new ArrayList<Long>();

        for (StandardOperation o : operations) {
            operationIds.add(o.getId());
        }
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of operation insertion
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        // The preference defaults to false, so family mode is off until it has been set.
        if(familyMode) {
            ApiOperationManager api = new ApiOperationManager(_ctx);
            try {
                // From here on the loop below works on the server's returned objects, not on the
                // caller's list.
                operations = api.addOperation(operationIds);
            } catch (ApiException e) {
                if(e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    for (Long id : operationIds) {
                        // The true flag marks the stored object id as a local id rather than a
                        // server GUID.
                        ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                    }
                    // Returning here skips both the save loop and the refresh broadcast.
                    return 0;
                } else {
                    // On any other error the operations are queued as well; no GUID came back, so
                    // the loop below has nothing to save or remap.
                    logger.error("Error when inserting operations to server. (" + e.getCode() + "): " + e.getMessage());
                    for (Long id : operationIds) {
                        ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.OPERATION, id, true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                    }
                    operations = new ArrayList<StandardOperation>();
                }
            }
        }
        // With family mode off, operations is still the caller's list, so each one is saved again
        // as given and the queue is scanned for it too.
        for (StandardOperation o : operations) {
            Resources.getInstance(_ctx).getOperationDAO().update(o);
            Long GUID = o.getGuid();
            Long ID = o.getId();
            // The whole queue is reloaded for every operation, so the work grows with the number
            // of operations times the number of queue items.
            ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
            for (ApiQueueItem item : items) {
                // Only DELETED operation items that still hold a local id equal to this
                // operation's id match; for example, a queued delete for local id 12 becomes a
                // delete for the GUID returned for operation 12.
                if(item.get_object_type().equals(EApiObjectType.OPERATION) && item.get_action().equals(EApiActionType.DELETED)
                        && item.is_is_oid_local() && item.get_object_id() == ID) {
                    item.set_is_oid_local(false);
                    item.set_object_id(GUID);
                    Resources.getInstance(_ctx).getApiQueueDAO().update(item);
                }
            }
        }
        // The broadcast is sent on success and on non-500 errors, and also when family mode is off.
        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);

        return 0;
    }
}
