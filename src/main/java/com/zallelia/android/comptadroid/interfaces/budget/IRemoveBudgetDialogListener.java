/*
 * Callback contract for the positive and negative buttons of a remove-budget dialog, each
 * receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.budget;

import android.app.DialogFragment;

public interface IRemoveBudgetDialogListener {
	public void onRemoveDialogPositiveClick(DialogFragment dialog);
	
	public void onRemoveDialogNegativeClick(DialogFragment dialog);
}
