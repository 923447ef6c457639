/*
 * Callback contract for the positive and negative buttons of a remove-account dialog, each
 * receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.account;

import android.app.DialogFragment;

public interface IRemoveAccountDialogListener {
	public void onRemoveAccountPositiveClisk(DialogFragment dialog);
	
	public void onRemoveAccountNegativeClick(DialogFragment dialog);
}
