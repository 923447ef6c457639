/*
 * Starts the activity's contextual action mode on a long press of a drawer entry, first recording
 * that entry's account id on the activity.
 */
package com.zallelia.android.comptadroid.listeners.navigationListener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.models.DrawerAccountModel;

public class DrawerOperationItemLongClickListener implements AdapterView.OnItemLongClickListener{

	private MainActivity ctx = null;
	

	public DrawerOperationItemLongClickListener(Context c){
		this.ctx = (MainActivity)c;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		boolean update = true;
    	// Si le contextual action bar est deja present
    	if(!(ctx.getActionMode() == null)){
    		// With an action mode already open, nothing changes and the press is reported as
    		// unhandled.
    		update = false;
    	}
    	else{
    		int headerListViewCount = ctx.getDrawerListView().getHeaderViewsCount();
    		DrawerAccountModel item = ctx.getDrawerAdapter().getItem(position - headerListViewCount);
    		ctx.setSelectedAccountId(item.get_id());
    		
    		// The account id is set first, so it is already in place when startActionMode calls
    		// back into the activity as its callback.
    		ctx.setActionMode(ctx.startActionMode(ctx));
    		
    		update = true;
    	}
		
		return update;
	}

}
