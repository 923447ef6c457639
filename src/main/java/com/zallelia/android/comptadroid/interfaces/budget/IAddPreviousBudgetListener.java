/*
 * Callback contract for the single positive button of a previous-budget dialog.
 */
package com.zallelia.android.comptadroid.interfaces.budget;

import android.app.DialogFragment;

public interface IAddPreviousBudgetListener {
	public void onAddPreviousBudgetPositiveClick(DialogFragment dialog);
}
