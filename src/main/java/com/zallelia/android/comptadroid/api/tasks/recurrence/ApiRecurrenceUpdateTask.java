/*
 * Reports a change to one recurrence to the server in a background task, and queues it for retry
 * only when the server refused the connection. The call to ApiRecurrenceManager.updateRecurrence
 * runs only when the family-mode preference is on. Other errors are only logged. A refused call
 * adds an UPDATED item without first checking the queue, so each refused attempt for the same
 * recurrence adds its own item.
 */
package com.zallelia.android.comptadroid.api.tasks.recurrence;

import android.content.Context;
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

public class ApiRecurrenceUpdateTask extends AsyncTask<RecurrenceOperation, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiRecurrenceUpdateTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiRecurrenceUpdateTask.class);
    }

    @Override
    protected Integer doInBackground(RecurrenceOperation... params) {
        // Only the first recurrence passed to execute is handled; any others are ignored.
        RecurrenceOperation operation = params[0];
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of recurrence update
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        // With family mode off the update is neither sent nor queued.
        if (familyMode) {
            ApiRecurrenceManager api = new ApiRecurrenceManager(_ctx);
            try {
                // The server is sent the local id of the recurrence, not the object itself.
                api.updateRecurrence(operation.getId());
            } catch (ApiException e) {
                if (e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The item holds the local id with the local flag on, as the insert tasks'
                    // queue items do.
                    ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.RECURRENCE, operation.getId(), true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                } else {
                    // Nothing is queued on this path, so the change is not retried by this task.
                    logger.error("Error when updating recurrence <" + operation.getLibele() + "> to server. (" + e.getCode() + "): " + e.getMessage());
                }
            }
        }
        // Always 0, and no refresh broadcast is sent.
        return 0;

    }
}
