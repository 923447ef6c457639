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

/**
 * Pushes the deletion of a single operation to the server in the background; only the first
 * argument passed to execute is used.
 */
public class ApiOperationDeleteTask extends AsyncTask<StandardOperation, Integer, Integer> {

    private Logger logger = null;
    private Context _ctx;

    public ApiOperationDeleteTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, ApiOperationDeleteTask.class);
    }

    @Override
    protected Integer doInBackground(StandardOperation... params) {
        StandardOperation operation = params[0];
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        // Notify the web server of operation deletion
        // Check the family mode. If family mode off, do not generate a network call
        // /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
        boolean familyMode = PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false);
        // With family mode off nothing is sent or queued, so the deletion never reaches the server
        // through this task.
        if(familyMode) {
            ApiOperationManager api = new ApiOperationManager(_ctx);
            try {
                api.deleteOperation(operation);
            } catch (ApiException e) {
                // Only a 500 response is treated as retryable and queued; any other error code is
                // logged and the deletion is dropped.
                if(e.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // Server unreachable
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // Deletions are queued by GUID with the local-id flag off, unlike the insert
                    // path which queues local ids.
                    ApiQueueItem queue = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.OPERATION, operation.getGuid(), false);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(queue);
                } else {
                    logger.error("Error when deleting operation <" + operation.getLibele() + "> to server. (" + e.getCode() + "): " + e.getMessage());
                }
            }
        }

        // The result is always 0, whether the call succeeded, was queued or failed.
        return 0;
    }
}
