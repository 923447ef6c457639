/*
 * Shows a three-button dialog that invites the user to rate the application. Its title and message
 * are built from string resources plus the application's own label. The context comes from
 * setContext or, if none was set, from the activity in onAttach. onAttach also creates the
 * listener, so it must run before onCreateDialog, which passes the same context to that listener
 * and sends each button click to one of the listener's three callbacks along with this fragment.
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
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.interfaces.IRateApplicationDialogListener;
import com.zallelia.android.comptadroid.listeners.RateApplicationDialogListener;

public class ApplicationRateDialogFragment extends DialogFragment
{
	/**
	 * Created in onAttach. onCreateDialog casts it back to RateApplicationDialogListener, so it
	 * must stay of that concrete type.
	 */
	private IRateApplicationDialogListener rateApplicationDialogListener;
	/**
	 * Every resource lookup in this class goes through this field, and it stays null until
	 * setContext or onAttach sets it.
	 */
	private Context ctx;
	
	public void setContext(Context c)
	{
		this.ctx = c;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Rebuilt by the system (rotation), the fragment was given no context: it takes its activity
		if (ctx == null)
		{
			ctx = activity;
		}
		try
		{
			rateApplicationDialogListener = new RateApplicationDialogListener();
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement IRateApplicationDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.app_rater_layout, null);

		// initViews reads ctx, so it depends on onAttach having already filled it.
		initViews(view);

		((RateApplicationDialogListener) rateApplicationDialogListener).setContext(ctx);
		
		builder.setView(view)
		
				.setPositiveButton(ctx.getResources().getString(R.string.rate_fragment_now),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								rateApplicationDialogListener.onRateApplicationPositiveClick(ApplicationRateDialogFragment.this);
							}
						})
				.setNeutralButton(ctx.getResources().getString(R.string.rate_fragment_later),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								rateApplicationDialogListener.onRateApplicationNeutralClick(ApplicationRateDialogFragment.this);
							}
						})
				.setNegativeButton(ctx.getResources().getString(R.string.rate_fragment_no),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								rateApplicationDialogListener.onRateApplicationNegativeClick(ApplicationRateDialogFragment.this);
							}
						});

		return builder.create();
	}

	private void initViews(View parentView)
	{
		TextView title = (TextView) parentView.findViewById(R.id.rate_dialog_layout_title);
		TextView message = (TextView) parentView.findViewById(R.id.rate_dialog_layout_message);
		
		// Title reads as the rate title string, a space, then the application's label, resolved
		// from the label resource id in its application info.
		title.setText(ctx.getResources().getString(R.string.rate_fragment_title) + " " + ctx.getResources().getString(ctx.getApplicationInfo().labelRes));
		// Message reads as part 1, a space, the label, then part 2 with no separator added, so any
		// space or punctuation before part 2 has to be in that string.
		message.setText(ctx.getResources().getString(R.string.rate_fragment_message_1) + " " + ctx.getResources().getString(ctx.getApplicationInfo().labelRes) + ctx.getResources().getString(R.string.rate_fragment_message_2));
	}

}
