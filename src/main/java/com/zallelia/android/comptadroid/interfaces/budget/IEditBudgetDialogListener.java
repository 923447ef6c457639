/*
 * Callback contract for the positive and negative buttons of an edit-budget dialog, each receiving
 * it.
 */
package com.zallelia.android.comptadroid.interfaces.budget;

import android.app.DialogFragment;

public interface IEditBudgetDialogListener {
	public void onEditDialogPositiveClick(DialogFragment dialog);
	
	public void onEditDialogNegativeClick(DialogFragment dialog);
}
