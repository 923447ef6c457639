package com.zallelia.android.comptadroid.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.interfaces.IDialogFragmentListener;

import java.util.Calendar;

/**
 * Date picker fragment class.
 * 
 */
public class DatePickerFragment extends MyDialogFragment
{
	/**
	 * Holds the chosen date as dd/MM/yyyy, refreshed on every picker change.
	 */
	private DatePicker datePicker = null;
	private String date = "";
	private Logger logger = new Logger(null, DatePickerFragment.class);

	@Override
	public void onAttach(Activity activity)
	{
		// Rebuilt by the system (rotation), the fragment was given no context nor listener: it
		// takes its activity and the add dialog that shows it as listener
		if (getContext() == null)
		{
			setContext(activity);
			setListener((IDialogFragmentListener) getParentFragment());
		}
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("date", date);
	}

	/**
	 * Create the dialog.
	 * @param savedInstanceState : a Bundle.
	 * @return a Dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.date_picker_layout, null);

		initViews(view);
		// Rebuilt by the system (rotation), the fragment gets back the date chosen before, which the
		// picker shows again
		if (savedInstanceState != null)
		{
			date = savedInstanceState.getString("date");
		}

		builder.setView(view)

		.setPositiveButton(getString(R.string.fragment_button_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				getListener().onPositiveClick(DatePickerFragment.this);
			}
		}).setNegativeButton(getString(R.string.fragment_button_cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				getListener().onNegativeClick(DatePickerFragment.this);
			}
		});

		return builder.create();
	}
	
	/**
	 * Get date.
	 * @return a String as the date.
	 */
	public String getDate()
	{
		return date;
	}

	/**
	 * Init views.
	 * @param parentView : the dialog's view.
	 */
	private void initViews(View parentView)
	{
		datePicker = (DatePicker) parentView.findViewById(R.id.date_picker_layout_DP);
		// The picker starts on today's date.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new OnDateChangedListener()
		{
			@Override
			public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth)
			{
				// Month from the picker is 0-based, hence the +1; day and month are zero-padded to
				// two digits, e.g. day 5 of month index 2 in 2014 gives "05/03/2014".
				date = (dayOfMonth <= 9 ? "0" + dayOfMonth : dayOfMonth) + "/" + ((month + 1) <= 9 ? "0" + (month + 1) : (month + 1)) + "/" + year;
				logger.debug("Date changed to : " + date);
			}
			
		});
		// Sets the date once after init, so getDate returns today's value even if the user never
		// touches the picker.
		date = (datePicker.getDayOfMonth() <= 9 ? "0" + datePicker.getDayOfMonth() : datePicker.getDayOfMonth()) + "/" + ((datePicker.getMonth() + 1) <= 9 ? "0" + (datePicker.getMonth() + 1) : (datePicker.getMonth() + 1)) + "/" + datePicker.getYear();
		logger.debug("Set date to " + date);
	}
}
