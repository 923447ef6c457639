package com.zallelia.android.comptadroid.pager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * What the Operations and Recurrences tests do on the screen: the operation pager's list and total, the
 * swipe buttons of a row, the FAB sub-buttons, and the dialogs they open.
 */
public abstract class PagerTestCase extends AppTestCase {

	/**
	 * Fixed once when the class loads, so a run that crosses midnight keeps the earlier date.
	 */
	static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	static final String EDIT = "com.zallelia.android.comptadroid.fragment.operation.EditOperationDialogFragment";
	static final String REMOVE = "com.zallelia.android.comptadroid.fragment.operation.RemoveOperationDialogFragment";

	protected MainActivity main;

	ListView list() {
		return (ListView) main.findViewById(R.id.operation_pager_listview);
	}

	View row(String libele) {
		// getChildAt counts only the rows laid out on screen, so the position in the shown list is
		// shifted by the first visible one. A libele not shown gives indexOf -1, and so a wrong or
		// out-of-range child.
		return list().getChildAt(shownOperations(main).indexOf(libele) - list().getFirstVisiblePosition());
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
		fab(main, button);
		return dialog(main, tag);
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
}
