/*
 * Starts a forced RefreshDataFromApi run for the MainActivity and mirrors its events on an
 * optional progress bar and text view: both are shown on start, updated on progress and hidden on
 * finish. Each refresh also attaches a new UpdateUIOnApiEvent, so the end of a run both hides the
 * widgets and broadcasts a refresh intent. The setters may be left uncalled; every handler skips a
 * null widget.
 */
package com.zallelia.android.comptadroid.listeners;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.api.tasks.RefreshDataFromApi;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;

public class RefreshApiData implements IApiTask {

    private Logger logger = null;
    private MainActivity _ctx;
    private ProgressBar _refresh_bar = null;
    private TextView _refresh_info = null;

    public RefreshApiData(MainActivity c) {
        _ctx = c;
        logger = new Logger(c, RefreshApiData.class);
    }

    public void set_refresh_bar(ProgressBar bar) {
        _refresh_bar = bar;
    }

    public void set_refresh_info(TextView txt) {
        _refresh_info = txt;
    }

    /**
     * Each call builds a new task and a new UpdateUIOnApiEvent, so two overlapping calls run
     * separate tasks that drive the same two widgets.
     */
    public void refresh() {
        logger.info("Start refreshing API datas");
        RefreshDataFromApi task = new RefreshDataFromApi(_ctx);
        UpdateUIOnApiEvent listener = new UpdateUIOnApiEvent(_ctx);
        task.addApiTaskListener(listener);
        task.addApiTaskListener(this);
        task.forceSyncing();
        task.execute();
    }

    @Override
    public void onApiTaskFinished() {
        if (_refresh_bar != null)
            _refresh_bar.setVisibility(View.GONE);
        if (_refresh_info != null) {
            _refresh_info.setVisibility(View.GONE);
        }
        logger.info("End refreshing API datas");
    }

    @Override
    public void onApiTaskFailed() {
        // RefreshDataFromApi reports no failure: it always ends with onApiTaskFinished.
    }

    @Override
    public void onApiTaskStarted(String message) {
        logger.debug("ApiTask started");
        if (_refresh_bar != null) {
            _refresh_bar.setVisibility(View.VISIBLE);
        }
        if (_refresh_info != null)
            _refresh_info.setVisibility(View.VISIBLE);
    }

    @Override
    public void onApiTaskProgress(int progress, String message) {
        // The log shows the value out of 100, for example progress 40 with message "Sync" logs
        // "Sync: (40/100)"; setProgress itself is measured against the bar's own maximum.
        logger.debug(message + ": (" + progress + "/100)");
        if (_refresh_bar != null) {
            _refresh_bar.setProgress(progress);
        }
        if (_refresh_info != null) {
            _refresh_info.setText(message);
        }
    }

}
