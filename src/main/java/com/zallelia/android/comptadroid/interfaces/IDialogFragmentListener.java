/*
 * Callback contract for the positive, negative and neutral buttons of a MyDialogFragment, each
 * handed the dialog that fired.
 */
package com.zallelia.android.comptadroid.interfaces;

import com.zallelia.android.comptadroid.fragment.MyDialogFragment;

public interface IDialogFragmentListener {
	public void onPositiveClick(MyDialogFragment dialogFragment);

    public void onNegativeClick(MyDialogFragment dialogFragment);

    public void onNeutralClick(MyDialogFragment dialogFragment);
}
