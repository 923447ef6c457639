/*
 * Deletes one account on the remote server in the background when the sp_fmode_enabled preference
 * is on (it defaults to off). If the server refuses the connection, the deletion is stored in the
 * API queue DAO instead, keyed by the account's guid, or by its local id if it never got a guid.
 * Other API errors are only logged. In every case a refresh_on_incoming_push_notification
 * broadcast follows and 0 is returned.
 */
package com.zallelia.android.comptadroid.api.tasks.account;

import android.content.Context;
import android.content.Intent;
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
 * Tache de delecton d'un compte via l'api distant
 */
public class ApiAccountDeleteTask extends AsyncTask<Account, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiAccountDeleteTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.account.ApiAccountDeleteTask.class);
    }

    @Override
    protected Integer doInBackground(Account... args) {
        // Only the first account passed to execute is handled; any others are ignored.
        Account account = args[0];

        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiAccountManager api = new ApiAccountManager(_ctx);

            try {
                api.deleteAccount(account);
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // A guid of -1 marks an account the server never received. Guid -1 with local
                    // id 7 queues 7 flagged local, while guid 42 queues 42 flagged as a server id.
                    // The insert task later swaps such local ids for the guid it receives.
                    boolean local = account.getGuid() == -1L;
                    ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.DELETED, EApiObjectType.ACCOUNT, local?account.get_id():account.getGuid(), local);
                    Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                } else {
                    logger.error("Error when removing account <" + account.get_name() + "> from server. (" + ex.getCode() + "): " + ex.getMessage());
                }
            }
        }

        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);

        return 0;
    }
}
