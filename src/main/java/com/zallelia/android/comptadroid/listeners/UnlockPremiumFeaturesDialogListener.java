/*
 * Handles the unlock-premium dialog: the positive button asks the MainActivity to start the
 * premium license purchase, and the negative one does nothing. setContext must supply a
 * MainActivity before a positive click, since the context is cast to it.
 */
package com.zallelia.android.comptadroid.listeners;

import android.app.DialogFragment;
import android.content.Context;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.interfaces.IUnlockPremiumFeatures;

public class UnlockPremiumFeaturesDialogListener implements IUnlockPremiumFeatures {

	private Context ctx = null;
	
	public UnlockPremiumFeaturesDialogListener() {
	}
	
	public void setContext(Context c) {
		ctx = c;
	}
	
	@Override
	public void onUnlockPremiumFeaturesPositiveClick(DialogFragment dialog) {
		((MainActivity)ctx).purchasePremiumLicense();
	}

	@Override
	public void onUnlockPremiumFeaturesNegativeClick(DialogFragment dialog) {

	}

}
