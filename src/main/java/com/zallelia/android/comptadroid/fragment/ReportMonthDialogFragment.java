/*
 * Asks the user whether to postpone a month's total into the following month. initViews sums the
 * amounts of every operation stored for the given month and account, rounds the sum, and shows it
 * with the currency and the name of the next month. Callers set the month and account ID before
 * showing the dialog. onSaveInstanceState stores both values and onCreateDialog reads them back
 * after a rebuild. onCreateDialog also hands the context to the listener and forwards the postpone
 * and cancel clicks to it along with this fragment.
 */
package com.zallelia.android.comptadroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.listeners.ReportMonthDialogListener;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.List;

public class ReportMonthDialogFragment extends MyDialogFragment
{
	/**
	 * Month index as initViews reads it: 11 is the last month of the year, and its following month
	 * is index 0 of the next year.
	 */
	private int monthToPostpone = 0;
	/**
	 * Stays -1 until setAccountID is called, and is passed unchanged to the operation query.
	 */
	private Long account_id = -1L;
	/**
	 * The month's total, summed again from 0 each time initViews runs.
	 */
	private float amount = 0;
	private Logger logger = new Logger(null, ReportMonthDialogFragment.class);

	@Override
	public void onAttach(Activity activity)
	{
		// Rebuilt by the system (rotation), the fragment was given no context nor listener: it
		// takes its activity and a new listener
		if (getContext() == null)
		{
			setContext(activity);
			setListener(new ReportMonthDialogListener());
		}
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// These keys must match the ones read back at the start of onCreateDialog.
		outState.putInt("monthToPostpone", this.monthToPostpone);
		outState.putLong("accountId", this.account_id);
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Rebuilt by the system (rotation), the fragment gets back the month and account it was given
		if (savedInstanceState != null)
		{
			// Restored before initViews runs, because initViews queries operations with these two
			// values.
			this.monthToPostpone = savedInstanceState.getInt("monthToPostpone");
			this.account_id = savedInstanceState.getLong("accountId");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.report_month_layout, null);

		initViews(view);

		((ReportMonthDialogListener) getListener()).setContext(getContext());

		builder.setView(view)

		.setPositiveButton(getString(R.string.fragment_button_postpone), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				getListener().onPositiveClick(ReportMonthDialogFragment.this);
			}
		}).setNegativeButton(getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				getListener().onNegativeClick(ReportMonthDialogFragment.this);
			}
		});

		return builder.create();
	}

	private void initViews(View parentView)
	{
		TextView message = (TextView) parentView.findViewById(R.id.report_month_layout_message);
		TextView title = (TextView) parentView.findViewById(R.id.report_month_layout_title);

		List<StandardOperation> operations = Resources.getInstance(getContext()).getOperationDAO().getAllOperationForMonth(this.monthToPostpone, this.account_id);
		// Reset to 0 first, so rebuilding the view does not add the same operations twice. An
		// empty month gives 0.
		this.amount = 0;
		for (int i = 0; i < operations.size(); i++)
		{
			this.amount += operations.get(i).getMontantAsFloat();
		}
		// Rounded once, after the whole sum, by the rule in Utils.roundFloat.
		this.amount = Utils.roundFloat(this.amount);

		// Names the month after monthToPostpone. For example, 4 gives the name of month 5 with the
		// current year, while 11 gives 12, which is not below 12, so it shows month 0 with the
		// current year plus one.
		String monthName = (this.monthToPostpone + 1 < 12 ? Utils.Month.monthNumberToString(getContext(), this.monthToPostpone + 1) + " " + Resources.getInstance(getContext()).getCurrent_year() : Utils.Month.monthNumberToString(getContext(), 0) + " " + (Resources.getInstance(getContext()).getCurrent_year() + 1));

		String fragmentTitle = getString(R.string.postpone_month_title);
		// The amount is formatted with String.valueOf, followed by a space and the currency, and
		// the month name is the template's second argument.
		String fragmentContent = getString(R.string.postpone_month_content, (String.valueOf(this.amount) + " " + Resources.getInstance(getContext()).getCurrency()), monthName);

		title.setText(fragmentTitle);
		message.setText(fragmentContent);
	}

	/**
	 * Set the month to postpone.
	 * 
	 * @param m
	 *            : a int.
	 */
	public void setMonthToPostpone(int m)
	{
		this.monthToPostpone = m;
		// Logs the name of monthToPostpone itself, not the following month that initViews
		// displays.
		this.logger.debug("Set month to postpone to <" + Utils.Month.monthNumberToString(getContext(), this.monthToPostpone) + ">");
	}

	/**
	 * Return the month to postpone.
	 * 
	 * @return a int as the month.
	 */
	public int getMonthToPostpone()
	{
		return this.monthToPostpone;
	}

	/**
	 * Set the account ID.
	 * 
	 * @param id
	 *            : a long.
	 */
	public void setAccountID(long id)
	{
		this.account_id = id;
		this.logger.debug("Set account ID to <" + this.account_id + ">");
	}

	/**
	 * Return the account ID.
	 * 
	 * @return a long.
	 */
	public long getAccountID()
	{
		return this.account_id;
	}

}
