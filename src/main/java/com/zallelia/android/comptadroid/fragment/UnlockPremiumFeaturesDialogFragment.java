/*
 * Shows a dialog that lists premium features, with unlock and cancel buttons forwarded to a
 * listener. onAttach creates the listener. onCreateDialog gives that listener the context and
 * builds the view. The context comes only from setContext, so it must be called before the dialog
 * is shown; nothing here falls back to the activity. initViews adds a header and one indented text
 * view per bullet string, with padding converted from dp.
 */
package com.zallelia.android.comptadroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.interfaces.IUnlockPremiumFeatures;
import com.zallelia.android.comptadroid.listeners.UnlockPremiumFeaturesDialogListener;

public class UnlockPremiumFeaturesDialogFragment extends DialogFragment
{
	/**
	 * Set only by setContext. It is used for every resource lookup and for every text view created
	 * in initViews.
	 */
	private Context ctx = null;
	/**
	 * Created in onAttach as an UnlockPremiumFeaturesDialogListener, the concrete type that
	 * onCreateDialog casts it back to.
	 */
	private IUnlockPremiumFeatures unlockPremiumFeaturesListener = null;

	public void setContext(Context c)
	{
		this.ctx = c;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			unlockPremiumFeaturesListener = new UnlockPremiumFeaturesDialogListener();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IUnlockPremiumFeatures");
		}
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.unlock_dialog_layout, null);

		initViews(view);

		((UnlockPremiumFeaturesDialogListener) unlockPremiumFeaturesListener).setContext(ctx);
		
		builder.setView(view).setPositiveButton(ctx.getResources().getString(R.string.fragment_button_unlock), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				unlockPremiumFeaturesListener.onUnlockPremiumFeaturesPositiveClick(UnlockPremiumFeaturesDialogFragment.this);
			}
		}).setNegativeButton(ctx.getResources().getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				unlockPremiumFeaturesListener.onUnlockPremiumFeaturesNegativeClick(UnlockPremiumFeaturesDialogFragment.this);
			}
		});

		return builder.create();
	}

	private void initViews(View parentView)
	{
		// Views are appended in order to this layout from the inflated resource: first the header,
		// then the bullets.
		LinearLayout unlocker_layout = (LinearLayout) parentView.findViewById(R.id.unlock_dialog_layout);

		TextView header = new TextView(ctx);
		header.setText(ctx.getResources().getString(R.string.unlocker_fragment_title));
		// Header gets 10dp on the left, top and right, and none at the bottom, so the first bullet
		// sits directly under it.
		header.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), 0);
		unlocker_layout.addView(header);
		
		String[] bullet = ctx.getResources().getStringArray(R.array.unlocker_fragment_bullet);

		for (int i = 0; i < bullet.length; i++)
		{
			TextView tv = new TextView(ctx);
			tv.setText(bullet[i]);
			// Every bullet is indented 30dp on the left. Only the last one also gets 10dp of
			// bottom padding, so space appears only after the end of the list.
			if (i == bullet.length - 1)
			{
				tv.setPadding(dpToPx(30), 0, dpToPx(10), dpToPx(10));
			}
			else
			{
				tv.setPadding(dpToPx(30), 0, dpToPx(10), 0);
			}
			unlocker_layout.addView(tv);
		}

	}
	
    /**
     * Converts dp to pixels: e.g. 10 at density 2.0 gives (int)(20 + 0.5) = 20,
     * the +0.5 rounding to nearest.
     */
    private int dpToPx(int dp)
	{
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}	

}
