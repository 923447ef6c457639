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
    /**
     * Set once this manager has logged in again after a code 4 (invalid session), so that the
     * retried call throws a second code 4 instead of logging in again without end.
     */
    protected boolean _relogged = false;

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
            // get_object_id() is a primitive long, so objectId is unboxed and compared by value.
            if (item.get_object_type().equals(type) && item.get_action().equals(EApiActionType.INSERTED) && (item.get_object_id() == objectId)) {
                toQueue = true;
            }
        }

        return toQueue;
    }
}
