/*
 * Callback contract for the positive and negative buttons of an edit-operation dialog, each
 * receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.operation;

import android.app.DialogFragment;

public interface IEditOperationDialogListener {
    public void onEditOperationPositiveClick(DialogFragment dialog);

    public void onEditOperationNegativeClick(DialogFragment dialog);
}
