/*
 * Callback contract for the positive and negative buttons of an add-budget dialog, each receiving
 * it.
 */
package com.zallelia.android.comptadroid.interfaces.budget;

import android.app.DialogFragment;

public interface IAddBudgetDialogListener {
	public void onAddBudgetPositiveClick(DialogFragment dialog);
	
	public void onAddBudgetNegativeClick(DialogFragment dialog);
}
