package com.zallelia.android.comptadroid.listeners.navigationListener;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.EOperationType;

/**
 * Lors du changement de page du viewPager
 *
 */
public class PagerOnPageChangeListener implements ViewPager.OnPageChangeListener{

	private MainActivity mainActivity;
	private ActionBar actionBar;
	
	public PagerOnPageChangeListener(MainActivity m, ActionBar ab){
		mainActivity = m;
		actionBar = ab;
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		  
		// The page index must match the tab index used in ActionBarTabListener; pages other than 0
		// to 2 change nothing.
		switch(position){
			case 0:
				mainActivity.updateOptionMenu(false, false, false);
				// Back on page 0, the list still shows recurrences while the month spinner is on its last entry (12)
				Spinner monthSpinner = (Spinner) actionBar.getCustomView().findViewById(R.id.actionbar_spinner);
				mainActivity.setCurrentOperationType(monthSpinner.getSelectedItemPosition() == 12 ? EOperationType.RECCURENCE : EOperationType.OPERATION);
				break;
			case 1:
				mainActivity.updateOptionMenu(false, true, true);
				mainActivity.setCurrentOperationType(EOperationType.BUDGET);
				break;
			case 2:
				mainActivity.updateOptionMenu(true, true, true);
				// Page 2 is marked CHART, here as in the tab listener.
				mainActivity.setCurrentOperationType(EOperationType.CHART);
				break;
		}
	}

}
