package com.zallelia.android.comptadroid.fragment;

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

/**
 * "What's new" dialog, shown once per version by MainActivity; its only button closes it.
 */
public class NewFeaturesDialogFragment extends DialogFragment
{
	/**
	 * Not kept when the system recreates the fragment; onCreateDialog then falls back to the
	 * activity.
	 */
	private Context ctx = null;

	/**
	 * Must be called before the dialog is created; ctx is used to build every string.
	 */
	public void setContext(Context c)
	{
		this.ctx = c;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Rebuilt by the system (rotation), the fragment was given no context: it takes its activity
		if (ctx == null)
		{
			ctx = getActivity();
		}
		// Builder and inflater always use the activity; ctx only supplies the strings.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Null root because the dialog gives the view its parent later.
		View view = inflater.inflate(R.layout.new_features_layout, null);

		initViews(view);

		builder.setView(view).setPositiveButton(ctx.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// Closing is the button's only action; nothing is recorded here.
				dialog.dismiss();
			}
		});

		return builder.create();
	}

	private void initViews(View parentView)
	{
		TextView title = (TextView) parentView.findViewById(R.id.new_features_layout_title);
		TextView message = (TextView) parentView.findViewById(R.id.new_features_layout_message);

		title.setText(ctx.getResources().getString(R.string.new_features_title));
		message.setText(ctx.getResources().getString(R.string.new_features_message));
	}

}
