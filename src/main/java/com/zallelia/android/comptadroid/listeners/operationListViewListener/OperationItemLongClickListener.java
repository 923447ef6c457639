/*
 * On a long press in the operation list, selects the pressed operation and starts an action mode
 * on the main activity, unless one is already running.
 */
package com.zallelia.android.comptadroid.listeners.operationListViewListener;

import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.MainActivity;

public class OperationItemLongClickListener implements AdapterView.OnItemLongClickListener {

	private MainActivity ctx = null;

	public OperationItemLongClickListener(MainActivity c) {
		this.ctx = c;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = true;
		// While an action mode is active, the method returns false, so the long press is not
		// reported as consumed and nothing is selected again.
		if (ctx.getActionMode() != null) {
            result = false;
        } else {
            // The operation is looked up by list position in the pager adapter, and that same
            // position is passed to selectOperationOnLongClick.
            ctx.setSelectedOperation(ctx.getPagerAdapter().getOperationPager().getItemAtPosition(position));
            ctx.selectOperationOnLongClick(position);

            // The activity serves as its own action mode callback, and the returned mode is stored
            // so that the next long press sees it and backs off.
            ctx.setActionMode(ctx.startActionMode(ctx));
            view.setSelected(true);
        }
		return result;
	}

}
