package com.zallelia.android.comptadroid.listeners.navigationListener;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.MainActivity;

/**
 * Listener lors dun clique sur le spinner de l'actionbar. 
 */
public class ActionbarSpinnerMonthListener implements AdapterView.OnItemSelectedListener {

	MainActivity ctx = null;
	/**
	 * The context is cast to MainActivity, so this listener only works when it is built from that
	 * activity.
	 */
	public ActionbarSpinnerMonthListener(Context ctx) {
		this.ctx = (MainActivity)ctx;
	}

	
	
	/**
	 * Si la position est à 12 c'est que nous souhaitons charger les récurrences.
	 * Sinon la méthode switchToMonth(position) est appeler.
	 * 
	 * @param parent 				Parent
	 * @param view					View
	 * @param position				Position de l'item cliquer
	 * @param id					Id
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 to 11 are passed on as month indexes; position 12 is the recurrence entry,
		// so the spinner must keep that entry thirteenth.
		if(position==12){
			ctx.switchToRecurrence();
		}else{
			ctx.switchToMonth(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	
	}
}
