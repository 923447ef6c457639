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

/**
 * Pushes the deletion of a single recurrence to the server in the background; only the first
 * argument is used.
 */
public class ApiRecurrenceDeleteTask extends AsyncTask<RecurrenceOperation, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiRecurrenceDeleteTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiRecurrenceDeleteTask.class);
    }

    @Override
    protected Integer doInBackground(RecurrenceOperation... params) {
        RecurrenceOperation operation = params[0];
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of recurrence deletion
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        // With family mode off nothing is sent or queued, though the refresh broadcast below still
        // fires.
        if (familyMode) {
            ApiRecurrenceManager api = new ApiRecurrenceManager(_ctx);
            try {
                api.deleteRecurrence(operation);
            } catch (ApiException e) {
                // Only a 500 is queued for retry; other error codes are logged and the deletion is
                // not retried.
                if (e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The queued item holds the GUID, with the local-id flag off as in the
                    // operation delete task.
                    ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.RECURRENCE, operation.getGuid(), false);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                } else {
                    logger.error("Error when deleting recurrence <" + operation.getLibele() + "> to server. (" + e.getCode() + "): " + e.getMessage());
                }
            }
        }

        // Unlike the operation delete task, this one always broadcasts a refresh, even after an
        // error.
        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);
        return 0;
    }
}
