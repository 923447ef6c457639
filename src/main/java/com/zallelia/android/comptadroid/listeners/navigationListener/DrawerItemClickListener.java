/*
 * Handles a tap in the navigation drawer by mapping the list position to a drawer entry and acting
 * on its flags. Depending on the flags, it shows the add-account or unlock dialog, switches the
 * activity to the account's id, or starts the settings or about screen. Each flag is checked on
 * its own, and the drawer is closed afterwards whatever the entry was.
 */
package com.zallelia.android.comptadroid.listeners.navigationListener;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zallelia.android.comptadroid.activities.AboutActivity;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.activities.SettingsActivity;
import com.zallelia.android.comptadroid.fragment.UnlockPremiumFeaturesDialogFragment;
import com.zallelia.android.comptadroid.fragment.account.AddAccountDialogFragment;
import com.zallelia.android.comptadroid.listeners.accountDialogListener.AddAccountDialogListener;
import com.zallelia.android.comptadroid.models.DrawerAccountModel;

public class DrawerItemClickListener implements AdapterView.OnItemClickListener{

	private MainActivity ctx = null;
	
	public DrawerItemClickListener(MainActivity c){
		this.ctx = c;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int headerListViewCount = ctx.getDrawerListView().getHeaderViewsCount();
		// ListView positions count header views first, so they are subtracted to reach the adapter
		// index: with one header, position 3 is item 2.
		DrawerAccountModel item = ctx.getDrawerAdapter().getItem(position - headerListViewCount);
		
		if(item.isAddAccount()){
			AddAccountDialogFragment addAccountDialogFragment = new AddAccountDialogFragment();
			addAccountDialogFragment.setContext(ctx);
			addAccountDialogFragment.setListener(new AddAccountDialogListener());
			addAccountDialogFragment.show(ctx.getFragmentManager(), "addAccount");
		}
		
		if(item.isAccount()){
			ctx.switchToAccount(item.get_id());
		}
		
		if(item.isAdvancedSetting()){
			Intent settingIntent = new Intent(ctx,SettingsActivity.class);	
			ctx.startActivity(settingIntent);
		}
		
		if(item.isAdvancedUnlock()){
			UnlockPremiumFeaturesDialogFragment unlockDialogFragment = new UnlockPremiumFeaturesDialogFragment();
			unlockDialogFragment.setContext(ctx);
			unlockDialogFragment.show(ctx.getFragmentManager(), "unlockPremiumFeatures");
		}
		
		if(item.isAbout()){
			Intent aboutIntent = new Intent(ctx,AboutActivity.class);
			ctx.startActivity(aboutIntent);
		}
		
		// Closing runs after any action, including for an entry with none of the flags set.
		ctx.getDrawerLayout().closeDrawer(ctx.getDrawerListView());
	}

}
