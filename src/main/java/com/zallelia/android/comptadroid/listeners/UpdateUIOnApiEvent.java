/*
 * Reacts only to the end of an API task by broadcasting a "refresh_on_incoming_push_notification"
 * intent through the given context, so receivers registered for that action learn the task
 * finished; start, progress and failure events are ignored.
 */
package com.zallelia.android.comptadroid.listeners;

import android.content.Context;
import android.content.Intent;

import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;

public class UpdateUIOnApiEvent implements IApiTask {

    private Context _ctx = null;


    public UpdateUIOnApiEvent(Context ctx) {
        _ctx = ctx;
    }


    @Override
    public void onApiTaskFinished() {
        Intent intent = new Intent("refresh_on_incoming_push_notification");
        _ctx.sendBroadcast(intent);
    }

    @Override
    public void onApiTaskFailed() {
        //empty
    }

    @Override
    public void onApiTaskStarted(String message) {
        //empty
    }

    @Override
    public void onApiTaskProgress(int progress, String message) {
        //empty
    }

}
