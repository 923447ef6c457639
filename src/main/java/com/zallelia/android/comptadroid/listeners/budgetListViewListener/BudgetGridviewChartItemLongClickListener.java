package com.zallelia.android.comptadroid.listeners.budgetListViewListener;

import android.annotation.SuppressLint;
import android.view.View;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.model.Budget;

/**
 * Long-click handler for a budget item in the chart grid. The budget is bound at construction, so
 * each grid cell needs its own instance.
 */
public class BudgetGridviewChartItemLongClickListener implements View.OnLongClickListener{

	
	private MainActivity mainActivity = null;
	private Budget selectedBudget = null;
	
	/**
	 * Constructeur du listener
	 * 
	 * @param ac
	 * @param b
	 */
	public BudgetGridviewChartItemLongClickListener(MainActivity ac, Budget b){
		mainActivity = ac;
		selectedBudget = b;
	}
	

	@SuppressLint("NewApi")
	@Override
	public boolean onLongClick(View v) {
		// Returns false while an action mode is already open, so the click is not consumed and no
		// second contextual action bar is started.
		boolean update = true;
    	
    	// Si le contextual action bar est deja present
    	if(!(mainActivity.getActionMode() == null)){
    		update = false;
    	}
    	else{
    		
    		// Affecter le budget selectionner 
        	mainActivity.setSelectedBudget(selectedBudget);
    	
    		
    		// Notifier l'adapter de suppression 
    		mainActivity.selectBudgetOnLongClick(selectedBudget);
    		
    		// Activer le mode action bar
    		mainActivity.setActionMode(mainActivity.startActionMode(mainActivity));
    		
    		// Afficher l'item selectionner
    		v.setSelected(true);
    		
    		update = true;
    	}
		
		return update;
	}

}
