/*
 * Callback contract for the three buttons of the rate-application dialog; each method receives the
 * DialogFragment whose button was pressed.
 */
package com.zallelia.android.comptadroid.interfaces;

import android.app.DialogFragment;

public interface IRateApplicationDialogListener {
	public void onRateApplicationPositiveClick(DialogFragment dialog);
	
	public void onRateApplicationNegativeClick(DialogFragment dialog);
	
	public void onRateApplicationNeutralClick(DialogFragment dialog);
}
