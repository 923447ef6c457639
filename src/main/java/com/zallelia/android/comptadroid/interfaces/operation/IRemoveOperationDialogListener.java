/*
 * Callback contract for two confirmation dialogs, one for removing an operation and one for
 * removing all of a month, each with positive and negative buttons.
 */
package com.zallelia.android.comptadroid.interfaces.operation;

import android.app.DialogFragment;

public interface IRemoveOperationDialogListener {
	public void onRemoveOperationPositiveClick(DialogFragment dialog);
	
	public void onRemoveOperationNegativeClick(DialogFragment dialog);
	
	public void onRemoveAllMonthPositiveClick(DialogFragment dialog);

	public void onRemoveAllMonthNegativeClick(DialogFragment dialog);
}
