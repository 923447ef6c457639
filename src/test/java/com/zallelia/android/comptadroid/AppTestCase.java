package com.zallelia.android.comptadroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.PinCompatActivity;
import com.github.orangegangsters.lollipin.lib.managers.AppLockImpl;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.zallelia.android.comptadroid.DAO.DAOBase;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.activities.SettingsActivity;
import com.zallelia.android.comptadroid.adapter.drawer.MyDrawerAdapter;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.inappbilling.util.IabHelper;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Base of the tests: each test starts from a fresh application. Robolectric keeps static fields
 * between tests, so the app's singletons (Resources, the shared database helper, lollipin's lock
 * manager, the billing stand-in's recorded purchases) are reset before each test, and the AsyncTasks run their
 * background work at once, on the thread that starts them.
 * TabHost and its TabSpec run their real code: Robolectric's own shadow finds a tab widget only in an activity's
 * content, not in the dialogs that hold the app's tab hosts.
 * The helpers below act on the screens as a user does: the main screen, its drawer, the dialogs and the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class})
public abstract class AppTestCase {

	// Listed in @Config for TabHost, this replaces Robolectric's own TabHost shadow. It declares
	// no methods, so TabHost's real code runs beyond what ShadowViewGroup itself handles.
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// The same for TabSpec, which is not a view, so this shadow has no shadow parent to extend.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// The device clock's year, read once when the class loads. op() files operations under it.
	protected static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

	protected Application app;
	protected SharedPreferences prefs;

	// The singletons nulled here are built again on their next use, as resources() does. The field
	// names are strings: if a field is renamed, the test fails with NoSuchFieldException when it
	// runs, not when it compiles.
	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		setStatic(Resources.class, "ourInstance", null);
		setStatic(DAOBase.class, "mHandler", null);
		setStatic(LockManager.class, "mInstance", null);
		setStatic(LockManager.class, "mAppLocker", null);
		setStatic(AppLockImpl.class, "mInstance", null);
		PinCompatActivity.clearListeners();
		((Collection<?>) getStatic(IabHelper.class, "sOwnedSkus")).clear();
		// doInBackground runs at once on the calling thread. What a task posts to the main looper
		// still waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected Resources resources() {
		return Resources.getInstance(app);
	}

	/** Starts MainActivity as the splash screen does, and lets its posted work run. */
	protected MainActivity startMain() {
		// setup() takes the activity through create, start, resume and visible. idle() then runs
		// what those steps posted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return controller.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Wi-Fi connected, or no network at all. */
	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The arguments are the detailed state, the type Wi-Fi, subtype 0, available, and the
		// state. null means no active network.
		shadowOf(cm).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** An operation of account 1 (the first-launch account) in the given month of this year. */
	protected StandardOperation op(int month, String label, float amount, int pointed, EPaymentMethod pm, ECategoryType cat) {
		// Only month, label, amount, pointed state, payment method, category and year are set
		// here. The value returned is what the DAO's insert returns.
		StandardOperation o = new StandardOperation(-1, month, label, amount, pointed);
		o.setPaymentMethod(pm);
		o.setCategoryType(cat);
		o.setYear(YEAR);
		return resources().getOperationDAO().insert(o);
	}

	protected static Spinner monthSpinner(MainActivity main) {
		return (Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_spinner);
	}

	/** Picks an entry of the action bar's month spinner: 0 to 11 a month, 12 the recurrences. */
	protected static void selectMonth(MainActivity main, int position) {
		monthSpinner(main).setSelection(position);
		idle();
	}

	/** Selects a tab of the main screen: 0 Operations, 1 Budgets, 2 Charts. */
	protected static MainActivity selectTab(MainActivity main, int position) {
		((TabLayout) main.findViewById(R.id.view_pager_tab_layout)).getTabAt(position).select();
		idle();
		return main;
	}

	/** The labels the operation list shows, top to bottom. */
	protected static List<String> shownOperations(MainActivity main) {
		ListAdapter adapter = ((ListView) main.findViewById(R.id.operation_pager_listview)).getAdapter();
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			labels.add(((Operation) adapter.getItem(i)).getLibele());
		return labels;
	}

	/** Opens the FAB menu and taps one of its buttons. */
	protected static void fab(MainActivity main, int button) {
		main.findViewById(R.id.fabMain).performClick();
		main.findViewById(button).performClick();
		idle();
	}

	/** Taps a swipe button of the row at this position of a list or grid of the main screen. */
	protected static void swipeButton(MainActivity main, int list, int position, int button) {
		AbsListView view = (AbsListView) main.findViewById(list);
		// A null convertView makes the adapter build a new row that is never attached to the list.
		// Only the listeners the adapter sets on that row run.
		view.getAdapter().getView(position, null, view).findViewById(button).performClick();
		idle();
	}

	protected static List<String> drawerNames(MainActivity main) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < main.getDrawerAdapter().getCount(); i++)
			names.add(main.getDrawerAdapter().getItem(i).get_name());
		return names;
	}

	/** Position of the drawer row with this name, counted as the ListView counts it. */
	protected static int drawerRow(MainActivity main, String name) {
		MyDrawerAdapter drawer = main.getDrawerAdapter();
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItem(i).get_name().equals(name))
				return i + main.getDrawerListView().getHeaderViewsCount();
		throw new AssertionError("no drawer row " + name);
	}

	protected static void tapDrawer(MainActivity main, String name) {
		ListView list = main.getDrawerListView();
		int position = drawerRow(main, name);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Long-presses the account's drawer row, then picks the action-mode item. */
	protected static void accountAction(MainActivity main, String name, int itemId) {
		ListView list = main.getDrawerListView();
		int position = drawerRow(main, name);
		// The long-click listener is called directly, with a null view. It starts the action mode
		// whose menu item is then triggered.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		((ActionMode) main.getActionMode()).getMenu().performIdentifierAction(itemId, 0);
		idle();
	}

	/** Opens the settings screen from the drawer's "Settings" row. */
	protected static SettingsActivity openSettings(MainActivity main) {
		tapDrawer(main, main.getString(R.string.drawer_settings));
		// Robolectric does not start the activity the tap asked for. SettingsActivity is built
		// from the intent the tap recorded.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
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
		// The dialog exists only once the click above has shown it.
		press((AlertDialog) pref.getDialog());
	}

	/** The AlertDialog of the DialogFragment shown under this tag (once the posted work has run), or null. */
	protected static AlertDialog dialog(Activity activity, String tag) {
		// Runs posted work first, so a fragment whose show() is still waiting on the looper can be
		// found.
		idle();
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	/**
	 * Rebuilds the DialogFragment shown under this tag as the system does when the device turns: a new instance
	 * from its empty constructor and its saved state, none of its setters called. Returns its AlertDialog.
	 */
	protected static AlertDialog rotate(Activity activity, String tag) {
		idle();
		DialogFragment shown = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		// The state is saved before dismiss(), which removes the fragment. A fragment must be
		// shown under this tag, or this line gets a null fragment.
		Fragment.SavedState state = activity.getFragmentManager().saveFragmentInstanceState(shown);
		shown.dismiss();
		// A new instance made through the empty constructor, as the system makes it.
		DialogFragment rebuilt = (DialogFragment) Fragment.instantiate(activity, shown.getClass().getName());
		// Set before show(), so the fragment is created from the saved state.
		rebuilt.setInitialSavedState(state);
		rebuilt.show(activity.getFragmentManager(), tag);
		return dialog(activity, tag);
	}

	protected static void press(AlertDialog dialog) {
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	protected static void press(AlertDialog dialog, int button) {
		// getButton gives null until the dialog has been shown.
		dialog.getButton(button).performClick();
		idle();
	}

	/** Types the text into a field of a screen or a dialog. */
	protected static void fill(View field, String text) {
		((TextView) field).setText(text);
	}

	protected static int colour(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		// Required to reach private fields.
		f.setAccessible(true);
		return f;
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// A null receiver works for static fields only.
		field(type, name).set(null, value);
	}

	protected static Object getStatic(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}

	protected static Object getField(Object object, String name) throws Exception {
		// getDeclaredField looks in the runtime class only, so a field declared in a superclass is
		// not found.
		return field(object.getClass(), name).get(object);
	}
}
