package com.zallelia.android.comptadroid.pager;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.model.Operation;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * What the Operations and Recurrences tests do on the screen: the operation pager's list and total, the
 * swipe buttons of a row, the FAB sub-buttons, and the dialogs they open.
 */
public abstract class PagerTestCase extends AppTestCase {

	static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
	static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	static final String EDIT = "com.zallelia.android.comptadroid.fragment.operation.EditOperationDialogFragment";
	static final String REMOVE = "com.zallelia.android.comptadroid.fragment.operation.RemoveOperationDialogFragment";

	protected MainActivity main;

	/** Picks an entry of the action bar's month spinner: 0 to 11 a month, 12 the recurrences. */
	void month(int position) {
		((Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_spinner)).setSelection(position);
		idle();
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.operation_pager_listview);
	}

	List<String> shown() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++)
			labels.add(((Operation) list().getItemAtPosition(i)).getLibele());
		return labels;
	}

	View row(String libele) {
		return list().getChildAt(shown().indexOf(libele) - list().getFirstVisiblePosition());
	}

	TextView total() {
		return (TextView) main.findViewById(R.id.operation_pager_total);
	}

	/** Taps one of the buttons the row shows when swiped open. */
	void swipe(String libele, int button) {
		row(libele).findViewById(button).performClick();
		idle();
	}

	AlertDialog fab(int button, String tag) {
		main.findViewById(R.id.fabMain).performClick();
		main.findViewById(button).performClick();
		idle();
		return dialog(tag);
	}

	AlertDialog dialog(String tag) {
		return (AlertDialog) ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void type(AlertDialog d, int field, String text) {
		((TextView) d.findViewById(field)).setText(text);
	}

	/** Picks the spinner entry whose toString() contains the text (payment methods, categories, budgets, accounts). */
	static Spinner pick(AlertDialog d, int spinner, String text) {
		Spinner s = (Spinner) d.findViewById(spinner);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (s.getAdapter().getItem(i).toString().contains(text)) {
				s.setSelection(i);
				idle();
				return s;
			}
		throw new AssertionError(text + " not offered");
	}

	static void press(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}
}
