/*
 * Reports a change to one operation to the server in a background task and, when that call fails,
 * keeps the operation in the sync queue for a later retry. ApiOperationManager.updateOperation is
 * called with the operation's local id only when the family-mode preference is on. On any
 * ApiException the task looks up an existing queue item for that id, and only if none exists does
 * it add an UPDATED item flagged as local.
 */
package com.zallelia.android.comptadroid.api.tasks.operation;

import android.content.Context;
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

public class ApiOperationUpdateTask extends AsyncTask<StandardOperation, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiOperationUpdateTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiOperationUpdateTask.class);
    }

    @Override
    protected Integer doInBackground(StandardOperation... params) {
        // Only the first operation passed to execute is handled; any others are ignored.
        StandardOperation operation = params[0];

        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of operation update
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        if(familyMode) {
            ApiOperationManager api = new ApiOperationManager(_ctx);
            try {
                api.updateOperation(operation.getId());
            } catch (ApiException e) {
                // Both branches differ only in what they log; each then goes on to the queue check
                // below.
                if(e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                } else {
                    logger.error("Error when updating operation to server: " + e.getMessage());
                }
                // Any queue item already held for this operation, whatever its action, prevents a
                // duplicate UPDATED entry.
                ApiQueueItem item = Resources.getInstance(_ctx).getApiQueueDAO().getApiQueueItemByObjectID(operation.getId(), EApiObjectType.OPERATION);
                // For example, if the first failed update of id 7 adds an UPDATED item, a second
                // failed update of id 7 finds it and adds nothing.
                if(item == null) {
                    logger.debug("Operation id " + operation.getId() + " is not in the sync queue, add it");
                    ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.OPERATION, operation.getId(), true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                    logger.warning("Queuing operation <" + operation.getLibele() + "/" + operation.getId() + "> for update");
                }
            }
        }
        // Always 0, and unlike the insert task no refresh broadcast is sent.
        return 0;
    }
}
