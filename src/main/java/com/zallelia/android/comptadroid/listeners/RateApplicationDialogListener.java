/*
 * Handles the rate-application dialog's buttons: positive opens the market page for this app's
 * package, while negative and neutral rewrite the integer "sp_rate_app" in MainActivity's shared
 * preferences. setContext must be called first, and negative and neutral cast the context to
 * MainActivity.
 */
package com.zallelia.android.comptadroid.listeners;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.interfaces.IRateApplicationDialogListener;

public class RateApplicationDialogListener implements IRateApplicationDialogListener {

	private Context ctx = null;
	
	public RateApplicationDialogListener() {
	}
	
	public void setContext(Context c) {
		ctx = c;
	}

	@Override
	public void onRateApplicationPositiveClick(DialogFragment dialog) {
		this.ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+this.ctx.getApplicationInfo().packageName)));
	}

	@Override
	public void onRateApplicationNegativeClick(DialogFragment dialog) {
		SharedPreferences sp = ((MainActivity)ctx).getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("sp_rate_app", -1);
		editor.commit();
	}

	@Override
	public void onRateApplicationNeutralClick(DialogFragment dialog) {
		SharedPreferences sp = ((MainActivity)ctx).getSharedPreferences();
		// A missing key reads as 0, so the first neutral click stores 1; after a negative click
		// stored -1, the next neutral click stores 0.
		int rater = sp.getInt("sp_rate_app", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("sp_rate_app", rater+1);
		editor.commit();
	}

}
