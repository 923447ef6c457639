package com.zallelia.android.comptadroid.listeners.navigationListener;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.EOperationType;

/**
 * TabListener pour la tabbar. Utilise un viewpager pour le système de swipe.
 * A chaque clique le Pager change et nous effectuont le changement des bonne 
 * actions.
 * 
 */
public class ActionBarTabListener implements ActionBar.TabListener{

	private ViewPager pager = null;
	private MainActivity mainActivity = null;
	
	/**
	 * Constructeur du TabListener
	 * 
	 * @param m				MainActivity
	 * @param p				viewPager
	 */
	public ActionBarTabListener(MainActivity m, ViewPager p){
		mainActivity = m;
		pager = p;
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The pager page index is taken to equal the tab index, so the tab order and the pager
		// order must stay the same.
		pager.setCurrentItem(tab.getPosition());
		
		// The three flags passed to updateOptionMenu differ per tab. Tab 2 sets CHART, as
		// PagerOnPageChangeListener does for page 2.
		switch(tab.getPosition()){
			case 0: 
					mainActivity.updateOptionMenu(false, false, false);
					mainActivity.setCurrentOperationType(EOperationType.OPERATION);
					break;
			
			case 1:
					mainActivity.updateOptionMenu(false, true, true);
					mainActivity.setCurrentOperationType(EOperationType.BUDGET);
					
					break;
					
			case 2: 
					mainActivity.updateOptionMenu(true, true, true);
					mainActivity.setCurrentOperationType(EOperationType.CHART);
					
					break;
					
		}
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

}
