/*
 * Callback contract for the positive and negative buttons of the recurring-operation add dialog,
 * each receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.operation;

import android.app.DialogFragment;

public interface IAddRecurrenceOperationDialogListener {
    public void onRecurrenceAddOperationPositiveClick(DialogFragment dialog);

    public void onRecurrenceAddOperationNegativeClick(DialogFragment dialog);
}
