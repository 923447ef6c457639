package com.zallelia.android.comptadroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.activities.SettingsActivity;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helpers shared by the screen tests: data set up through the DAOs, the month spinner, the operation list,
 * dialogs, and the settings screen opened from the drawer and changed through its own preference rows.
 */
public abstract class ScreenTestCase extends AppTestCase {

	protected static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	/** The api tasks (no-ops without family mode, but they broadcast the refresh) run as they are started. */
	@Before
	public void inlineTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** An operation of account 1 (the first-launch account) in the given month of this year. */
	protected StandardOperation op(int month, String label, float amount, int pointed, EPaymentMethod pm, ECategoryType cat) {
		StandardOperation o = new StandardOperation(-1, month, label, amount, pointed);
		o.setPaymentMethod(pm);
		o.setCategoryType(cat);
		o.setYear(YEAR);
		return resources().getOperationDAO().insert(o);
	}

	protected static Spinner monthSpinner(MainActivity main) {
		return (Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_spinner);
	}

	protected static void selectMonth(MainActivity main, int position) {
		monthSpinner(main).setSelection(position);
		idle();
	}

	/** The labels the operation list shows, top to bottom. */
	protected static List<String> rows(MainActivity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.operation_pager_listview)).getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			labels.add(((Operation) adapter.getItem(i)).getLibele());
		return labels;
	}

	protected static void press(MainActivity main, int fab) {
		main.findViewById(R.id.fabMain).performClick();
		main.findViewById(fab).performClick();
		idle();
	}

	protected static Dialog dialog(MainActivity main, String tag) {
		return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	protected static void positive(Dialog dialog) {
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Opens the settings screen from the drawer's "Settings" row. */
	protected static SettingsActivity openSettings(MainActivity main) {
		ListView drawer = main.getDrawerListView();
		for (int i = 0; i < main.getDrawerAdapter().getCount(); i++)
			if (main.getDrawerAdapter().getItem(i).isAdvancedSetting())
				drawer.performItemClick(null, i + drawer.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		idle();
		return settings;
	}

	/** Taps the preference's row, as the user does. */
	protected static void clickPreference(PreferenceActivity settings, String key) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == settings.findPreference(key))
				list.performItemClick(null, i, 0);
		idle();
	}

	/** Taps a text preference, types the value in its dialog and presses OK. */
	protected static void editPreference(PreferenceActivity settings, String key, String value) {
		clickPreference(settings, key);
		EditTextPreference pref = (EditTextPreference) settings.findPreference(key);
		pref.getEditText().setText(value);
		positive(pref.getDialog());
	}
}
