/*
 * Sends a batch of new accounts to the remote server when the sp_fmode_enabled preference is on,
 * then records the server guids locally. The server gets only the local ids, and the accounts it
 * returns replace the caller's list. Each returned account is written back through the account
 * DAO, and any queued account deletion still keyed by that local id is rewritten to use the new
 * guid. If the connection is refused, one INSERTED queue item per account is stored and the task
 * stops without a broadcast. Other errors queue the same items, skip the save loop and still
 * broadcast.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Tache d'insertion de compte via l'api
 */
public class ApiAccountInsertTask extends AsyncTask<List<Account>, Integer, Integer> {
    private Context _ctx;
    private Logger logger = null;

    public ApiAccountInsertTask(Context ctx) {
        _ctx = ctx;
        logger = new Logger(ctx, com.zallelia.android.comptadroid.api.tasks.account.ApiAccountInsertTask.class);
    }

    @Override
    protected Integer doInBackground(List<Account>... args) {
        List<Account> accounts = args[0];
        // Ids are collected first because addAccount takes ids, not account objects.
        List<Long> accountIds = new ArrayList<>();

        for (Account a : accounts) {
            accountIds.add(a.get_id());
        }


        if (PreferenceManager.getDefaultSharedPreferences(_ctx).getBoolean("sp_fmode_enabled", false)) {

            ApiAccountManager api = new ApiAccountManager(_ctx);

            try {
                accounts = api.addAccount(accountIds);
            } catch (ApiException ex) {
                if (ex.getCode() == Constantes.API_CODE_CONNECTION_REFUSED) { // On met l'action dans la queue
                    logger.info("Server seems to be unreachable for now. Queue the action");
                    // The failed call never reassigned accounts, so this is still the caller's
                    // list and each item carries a local id with the local flag on.
                    for(Account a : accounts) {
                        ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.ACCOUNT, a.get_id(), true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                    }
                    // Returning here skips both the save loop and the refresh broadcast below.
                    return 0;
                } else {
                    // Other errors queue the accounts as well; no guid came back, so the loop below
                    // has nothing to save or remap.
                    logger.warning("Error when inserting accounts to server. (" + ex.getCode() + "): " + ex.getMessage());
                    for(Account a : accounts) {
                        ApiQueueItem q = new ApiQueueItem(0L, EApiActionType.INSERTED, EApiObjectType.ACCOUNT, a.get_id(), true);
                        Resources.getInstance(_ctx).getApiQueueDAO().insert(q);
                    }
                    accounts = new ArrayList<Account>();
                }
            }
        }

        // When the preference is off, this loop runs over the caller's list as given and writes
        // each account back unchanged.
        for(Account a : accounts) {
            // Ajout du GUID des comptes
            Resources.getInstance(_ctx).getAccountDAO().update(a);
            // Maintenant on doit mettre a jour les ID de la queue, s'il ne sont pas déjà éffectué, on gère l'inversion des OID
            Long GUID = a.getGuid();
            Long ID = a.get_id();
            // The whole queue is reread for each account, so n accounts mean n reads. For example,
            // a local DELETED ACCOUNT item with object id 7 becomes a server-id item with object
            // id 42 once account 7 comes back with guid 42. Other object types and actions are
            // left alone.
            ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
            for(ApiQueueItem item : items) {
                if(item.get_object_type().equals(EApiObjectType.ACCOUNT)) {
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
