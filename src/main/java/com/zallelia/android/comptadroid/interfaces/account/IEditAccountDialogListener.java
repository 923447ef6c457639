/*
 * Callback contract for the positive and negative buttons of an edit-account dialog, each
 * receiving that dialog.
 */
package com.zallelia.android.comptadroid.interfaces.account;

import android.app.DialogFragment;

public interface IEditAccountDialogListener {
    public void onEditAccountPositiveClick(DialogFragment dialog);

    public void onEditAccountNegativeClick(DialogFragment dialog);
}
