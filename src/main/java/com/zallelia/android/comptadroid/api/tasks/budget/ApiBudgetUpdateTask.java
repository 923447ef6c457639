/*
 * Pushes a change to one budget to the remote server when the sp_fmode_enabled preference is on,
 * passing only the budget's local id. A refused connection stores an UPDATED queue item under that
 * local id. Other API errors are logged and dropped. No refresh broadcast is sent here, unlike the
 * insert and delete tasks, and 0 is returned on every path.
 */
package com.zallelia.android.comptadroid.api.tasks.budget;

import android.content.Context;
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
 * Tache de mise a jour d'un budget sur l'api
 */
public class ApiBudgetUpdateTask extends AsyncTask<Budget, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiBudgetUpdateTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetUpdateTask.class);
    }

    @Override
    protected Integer doInBackground(Budget... args) {
        // Only the first budget passed to execute is used.
        Budget budget = args[0];

        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiBudgetManager api = new ApiBudgetManager(_ctx);

            try {
                api.updateBudget(budget.get_id());
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The local id is queued with the local flag on even when a guid exists, and
                    // the insert task's remapping, limited to DELETED items, never rewrites it.
                    ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.BUDGET, budget.get_id(), true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                } else {
                    logger.error("Error when updating budget <" + budget.getName() + "> to server. (" + ex.getCode() + "): " + ex.getMessage());
                }
            }
        }

        return 0;
    }
}
