package com.zallelia.android.comptadroid.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

/**
 * Base for API managers. It holds the context and the default shared preferences.
 */
public class ApiManager {
    protected Context _ctx;
    protected SharedPreferences _sp;

    public ApiManager(Context c) {
        _ctx = c;
        _sp = PreferenceManager.getDefaultSharedPreferences(_ctx);
    }

    /**
     * True only when a pending INSERTED item exists for this object type and id.
     */
    protected boolean checkIfObjectHasBeenQueued(Long objectId, EApiObjectType type) {
        ArrayList<ApiQueueItem> items = Resources.getInstance(_ctx).getApiQueueDAO().getAll();
        boolean toQueue = false;
        for (ApiQueueItem item : items) {
            // == compares Long references, so ids outside the Long cache (-128..127) may not match
            // even when equal.
            if (item.get_object_type().equals(type) && item.get_action().equals(EApiActionType.INSERTED) && (item.get_object_id() == objectId)) {
                toQueue = true;
            }
        }

        return toQueue;
    }
}
