/*
 * Item click listener for the operation list that keeps a reference to the main activity but does
 * nothing when an item is tapped, so selection happens only through the long-click listener.
 */
package com.zallelia.android.comptadroid.listeners.operationListViewListener;

import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.MainActivity;

public class OperationItemClickListener implements AdapterView.OnItemClickListener {

    private MainActivity ctx = null;

    public OperationItemClickListener(MainActivity c) {
        this.ctx = c;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

}
