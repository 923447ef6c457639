/*
 * Sends a batch of new budgets to the remote server when the sp_fmode_enabled preference is on,
 * then records the server guids locally. Only local ids go to the server, and the budgets it
 * returns replace the caller's list. Each returned budget is saved through the budget DAO, and any
 * queued budget deletion still keyed by that local id is switched to the new guid. A refused
 * connection stores one INSERTED queue item per budget and ends the task without a broadcast.
 * Other errors queue the same items, skip the save loop and still broadcast.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Tache d'insertion d'un budget sur l'api distant
 */
public class ApiBudgetInsertTask extends AsyncTask<List<Budget>, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiBudgetInsertTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.budget.ApiBudgetInsertTask.class);
    }

    @Override
    protected Integer doInBackground(List<Budget>... args) {
        List<Budget> budgets = args[0];
        // Ids are gathered first because addBudget takes ids rather than budget objects.
        List<Long> budgetIds = new ArrayList<>();

        for (Budget b : budgets) {
            budgetIds.add(b.get_id());
        }


        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiBudgetManager api = new ApiBudgetManager(_ctx);

            try {
                budgets = api.addBudget(budgetIds);
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The failed call left budgets unassigned, so this is still the caller's list
                    // and each item holds a local id flagged local.
                    for(Budget b : budgets) {
                        ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.BUDGET, b.get_id(), true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                    }
                    // Returning here skips both the save loop and the refresh broadcast.
                    return 0;
                } else {
                    // Other errors queue the budgets as well; no guid came back, so the loop below
                    // has nothing to save or remap.
                    logger.error("Error when inserting budgets to server. (" + ex.getCode() + "): " + ex.getMessage());
                    for(Budget b : budgets) {
                        ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.BUDGET, b.get_id(), true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                    }
                    budgets = new ArrayList<Budget>();
                }
            }
        }

        // With the preference off, this loop runs over the caller's list as given and writes each
        // budget back unchanged.
        for(Budget b : budgets) {
            // Ajout du GUID des budgets
            Resources.getInstance(_ctx).getBudgetDAO().update(b);
            // Maintenant on doit mettre a jour les ID de la queue, s'il ne sont pas déja éffectué, on gère l'inversion des OID
            Long GUID = b.getGuid();
            Long ID = b.get_id();
            // The full queue is reread once per budget. For example, a local DELETED BUDGET item
            // with object id 5 turns into a server-id item with object id 30 once budget 5 returns
            // with guid 30. Items of other types or actions are untouched.
            ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
            for(ApiQueueItem item : items) {
                if(item.get_object_type().equals(EApiObjectType.BUDGET)) {
                    if(item.get_action().equals(EApiActionType.DELETED) && item.is_is_oid_local()) {
                        if(item.get_object_id() == ID) {
                            item.set_is_oid_local(false);
                            item.set_object_id(GUID);
                            Resources.getInstance(_ctx).getApiQueueDAO().update(item);
                        }
                    }
                }
            }
        }

        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);

        return 0;
    }


}
