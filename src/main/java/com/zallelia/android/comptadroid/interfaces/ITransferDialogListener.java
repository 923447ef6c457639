/*
 * Callback contract for a transfer dialog's positive and negative buttons, each given that dialog.
 */
package com.zallelia.android.comptadroid.interfaces;

import android.app.DialogFragment;

public interface ITransferDialogListener {
	public void onTransferPositiveClick(DialogFragment dialog);
	public void onTransferNegativeClick(DialogFragment dialog);
}
