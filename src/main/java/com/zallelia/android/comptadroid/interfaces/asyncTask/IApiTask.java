/*
 * Observer contract for an API background task: start, progress with a message, finish and failure
 * events.
 */
package com.zallelia.android.comptadroid.interfaces.asyncTask;

public interface IApiTask {
	public void onApiTaskFinished();
	public void onApiTaskFailed();
	public void onApiTaskStarted(String message);
	public void onApiTaskProgress(int progress, String message);
}
