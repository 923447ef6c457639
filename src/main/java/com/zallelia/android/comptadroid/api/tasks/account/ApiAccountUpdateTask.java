/*
 * Pushes a change to one account to the remote server when the sp_fmode_enabled preference is on,
 * sending only the account's local id. On a refused connection an UPDATED queue item is stored
 * under that local id. Other API errors are logged and dropped. Unlike the insert and delete
 * tasks, no refresh broadcast is sent, and 0 is returned on every path.
 */
package com.zallelia.android.comptadroid.api.tasks.account;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiAccountManager;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

/**
 * Compte mis a jour sur le serveur
 */
public class ApiAccountUpdateTask extends AsyncTask<Account, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiAccountUpdateTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.account.ApiAccountUpdateTask.class);
    }

    @Override
    protected Integer doInBackground(Account... args) {
        // Only the first account passed to execute is used.
        Account account = args[0];

        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiAccountManager api = new ApiAccountManager(_ctx);

            try {
                api.updateAccount(account.get_id());
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The local id is queued with the local flag on even when the account already
                    // has a guid, so the insert task's remapping, which only touches DELETED
                    // items, leaves it as is.
                    ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.ACCOUNT, account.get_id(), true);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                } else {
                    logger.error("Error when updating account <" + account.get_name() + "> to server. (" + ex.getCode() + "): " + ex.getMessage());
                }
            }
        }

        return 0;
    }
}
