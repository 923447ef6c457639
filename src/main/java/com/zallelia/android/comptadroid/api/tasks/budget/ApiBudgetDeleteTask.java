/*
 * Deletes one budget on the remote server when the sp_fmode_enabled preference is on (it defaults
 * to off). A refused connection stores a DELETED queue item holding the budget's guid, and any
 * other API error is only logged. A refresh_on_incoming_push_notification broadcast follows
 * whether or not the server call ran, and 0 is returned.
 */
package com.zallelia.android.comptadroid.api.tasks.budget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiBudgetManager;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

/**
 * Tache de suppression d'un budget
 */
public class ApiBudgetDeleteTask extends AsyncTask<Budget, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiBudgetDeleteTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetDeleteTask.class);
    }

    @Override
    protected Integer doInBackground(Budget... args) {
        // Only the first budget passed to execute is handled.
        Budget budget = args[0];

        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiBudgetManager api = new ApiBudgetManager(_ctx);

            try {
                api.deleteBudget(budget);
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The guid is queued with the local flag off, as the server id it is.
                    ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.BUDGET, budget.getGuid(), false);
                    // Unlike the account delete task, there is no check for a guid of -1, so the
                    // budget is queued under whatever guid it holds. The insert task's remapping
                    // only matches items flagged local, so it never rewrites this item.
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                } else {
                    logger.error("Error when deleting budget <" + budget.getName() + "> to server. (" + ex.getCode() + "): " + ex.getMessage());
                }
            }
        }

        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);

        return 0;
    }

}
