/*
 * Callback contract for the positive and negative buttons of the simple-operation add dialog, each
 * receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.operation;

import android.app.DialogFragment;

public interface IAddSimpleOperationDialogListener {
    public void onAddSimpleOperationPositiveClick(DialogFragment dialog);

    public void onAddSimpleOperationNegativeClick(DialogFragment dialog);
}
