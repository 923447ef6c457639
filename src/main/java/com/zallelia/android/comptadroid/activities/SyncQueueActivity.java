/*
 * Lists the whole sync queue in a table. onCreate loads every queued item once through the DAO
 * held by the Resources singleton and logs how many there are. Then initviews finds the table and
 * stretches its columns, and setupViews appends a header row followed by one row per item. Both
 * row builders use the same padding and the same three columns in the same order (action, object
 * type, object id), which keeps the header aligned with the data.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class SyncQueueActivity extends Activity {

    private Logger logger = null;

    private TableLayout tableLayout = null;

    /**
     * Starts empty and is replaced in onCreate. The table is built from it once, so it is not
     * refreshed if the queue changes while the activity is shown.
     */
    private List<ApiQueueItem> queueItemList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_queue_layout);

        logger = new Logger(this, SyncQueueActivity.class);

        queueItemList = Resources.getInstance(this).getApiQueueDAO().getAll();
        logger.info("Fetched " + queueItemList.size() + " items from sync queue");

        // initviews must run first, since setupViews adds rows to the table that initviews looks
        // up.
        initviews();
        setupViews();
    }

    private void initviews() {
        tableLayout = (TableLayout) findViewById(R.id.sync_queue_table_layout);
        tableLayout.setStretchAllColumns(true);
        logger.debug("Views successfully initialized");
    }

    private void setupViews() {
        tableLayout.addView(generateHeaderRow());
        for (ApiQueueItem item : queueItemList)
            tableLayout.addView(generateItemRow(item));
        logger.debug("Views successfully setup");
    }

    private View generateHeaderRow() {
        TableRow row = new TableRow(this);

        int padding_in_dp = 4;
        final float scale = getResources().getDisplayMetrics().density;
        // Converts 4 dp to pixels, adding 0.5 so the cast rounds to the nearest pixel instead of
        // truncating: at density 2.625, 10.5 becomes 11.0 and casts to 11 rather than 10.
        int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        row.setPadding(padding_in_px, 0, padding_in_px, 0);

        TextView actionTV = new TextView(this);
        TextView typeTV = new TextView(this);
        TextView idTV = new TextView(this);

        //set text (or set Image if needed)
        actionTV.setText("ACTION");
        typeTV.setText("TYPE");
        idTV.setText("ID");

        //add all columns to row
        row.addView(actionTV);
        row.addView(typeTV);
        row.addView(idTV);

        return row;
    }

    private View generateItemRow(ApiQueueItem item) {
        TableRow row = new TableRow(this);

        int padding_in_dp = 4;
        final float scale = getResources().getDisplayMetrics().density;
        int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        row.setPadding(padding_in_px, 0, padding_in_px, 0);

        TextView actionTV = new TextView(this);
        TextView typeTV = new TextView(this);
        TextView idTV = new TextView(this);

        //set text (or set Image if needed)
        actionTV.setText(item.get_action().toString());
        // Like the action above, the object type is assumed non-null because toString is called on
        // it directly; the numeric id is turned into text with String.valueOf.
        typeTV.setText(item.get_object_type().toString());
        idTV.setText(String.valueOf(item.get_object_id()));

        //add all columns to row
        row.addView(actionTV);
        row.addView(typeTV);
        row.addView(idTV);

        return row;
    }
}
