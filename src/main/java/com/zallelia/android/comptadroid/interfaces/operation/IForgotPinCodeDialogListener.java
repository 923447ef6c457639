/*
 * Callback contract for the single positive button of a forgot-PIN-code dialog.
 */
package com.zallelia.android.comptadroid.interfaces.operation;

import android.app.DialogFragment;

public interface IForgotPinCodeDialogListener {
    public void onForgotPinCodePositiveClick(DialogFragment dialog);
}
