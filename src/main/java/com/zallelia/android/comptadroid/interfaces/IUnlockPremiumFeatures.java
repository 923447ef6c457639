/*
 * Callback contract for the two buttons of the unlock-premium-features dialog, each receiving the
 * dialog itself.
 */
package com.zallelia.android.comptadroid.interfaces;

import android.app.DialogFragment;

public interface IUnlockPremiumFeatures {
	public void onUnlockPremiumFeaturesPositiveClick(DialogFragment dialog);
	
	public void onUnlockPremiumFeaturesNegativeClick(DialogFragment dialog);
}
