/*
 * Callback contract for the positive and negative buttons of an add-account dialog, each receiving
 * it.
 */
package com.zallelia.android.comptadroid.interfaces.account;

import android.app.DialogFragment;

public interface IAddAccountDialogListener {
	public void onAddAccountPositiveClick(DialogFragment dialog);
	
	public void onAddAccoundNegativeClick(DialogFragment dialog);
}
