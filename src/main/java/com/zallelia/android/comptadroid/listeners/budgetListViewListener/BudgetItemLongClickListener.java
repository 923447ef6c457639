package com.zallelia.android.comptadroid.listeners.budgetListViewListener;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.MainActivity;

/**
 * Listener lors d'un clique long sur un item du budget. Le budget est selectionner
 * et le contextual action bar est affiché.
 * 
 */
public class BudgetItemLongClickListener implements AdapterView.OnItemLongClickListener{

	
	private MainActivity mainActivity = null;
	
	public BudgetItemLongClickListener(MainActivity ma){
		mainActivity = ma;
	}
	
	/**
	 * Nous controllons que aucun action mode est actif avant d'afficher un nouveau
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returns false when an action mode already exists, so a second contextual action bar is
		// never started on top of the first.
		boolean update = true;
    	
    	// Si le contextual action bar est deja present
    	if(!(mainActivity.getActionMode() == null)){
    		update = false;
    	}
    	else{
    		
    		//Opens the cab
    		
    		// Affecter le budget selectionner 
        	mainActivity.setSelectedBudget(mainActivity.getPagerAdapter().getBudgetPager().getItemAtPosition(position));
    	
    		
    		// Notifier l'adapter de suppression 
    		mainActivity.selectBudgetOnLongClick(mainActivity.getPagerAdapter().getBudgetPager().getItemAtPosition(position));
    		
    		// Activer le mode action bar
    		mainActivity.setActionMode(mainActivity.startActionMode(mainActivity));
    		
    		
    		
    		// Afficher l'item selectionner
    		view.setSelected(true);
    		
    		update = true;
    	}
		
		return update;
	}
}
