/*
 * Checks settings against their effects: edits made on SettingsActivity are read back on the main
 * screen's month total and list, on the home screen widget, and in the lollipin PIN lock. The main
 * activity is paused before settings opens and resumed afterwards, and some values only show after
 * that resume. PIN screens are recognised from the intents the app starts, rebuilt with
 * Robolectric, typed into key by key, and their results passed back to settings by hand through
 * receiveResult.
 */
package com.zallelia.android.comptadroid.activities;

import static com.zallelia.android.comptadroid.constantes.ECategoryType.*;
import static com.zallelia.android.comptadroid.constantes.EPaymentMethod.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.widget.ComptaDroidWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings screen's preferences and their effect on the main screen, the widget and the PIN lock. */
public class SettingsTest extends AppTestCase {

	/** The main screen goes to the background (the settings screen comes over it)... */
	private static MainActivity pause(MainActivity main) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		return main;
	}

	/** ...and comes back. */
	private static void resume(MainActivity main) {
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		idle();
	}

	@Test
	public void theCurrencyAndTheThresholdsShowOnTheMonthTotal() {
		op(0, "Salary", 100f, 1, BANK_TRANSFER, REVENUE);
		op(0, "Food", -25f, 0, CASH, FOOD);
		MainActivity main = startMain();
		TextView total = (TextView) main.findViewById(R.id.operation_pager_total);
		// With no thresholds edited, the month total of 75 shows in orange.
		assertEquals(colour(R.color.orange), total.getCurrentTextColor());

		SettingsActivity settings = openSettings(pause(main));
		editPreference(settings, "sp_warning_threshold", "60");
		// The colour follows each threshold edit at once, while the main screen is still paused,
		// whereas the new currency only shows after resume.
		assertEquals(colour(R.color.green), total.getCurrentTextColor());
		editPreference(settings, "sp_critical_threshold", "80");
		assertEquals(colour(R.color.red), total.getCurrentTextColor());
		editPreference(settings, "sp_currency", "$");
		resume(main);
		// 75.00 is 100 - 25; the bracketed 100.00 is Salary alone, the only operation added with 1
		// as fourth argument.
		assertEquals("+ 75.00 $ (+ 100.00 $)", total.getText().toString());
	}

	@Test
	public void animationsOffAndAutoScrollOn() {
		// Thirty operations are more than the list shows at once, so its first and last visible
		// rows tell where it is scrolled.
		for (int i = 0; i < 30; i++)
			op(0, "Operation " + i, -1f, 0, CASH, FOOD);
		MainActivity main = startMain();
		ListView list = (ListView) main.findViewById(R.id.operation_pager_listview);
		assertEquals(0, list.getFirstVisiblePosition());

		SettingsActivity settings = openSettings(pause(main));
		clickPreference(settings, "sp_enable_animation");
		assertFalse(resources().areAnimationsEnabled());
		clickPreference(settings, "sp_autoscroll");
		resume(main);
		// With autoscroll on, the resumed list ends at row 29, the last of the thirty.
		assertEquals(29, list.getLastVisiblePosition());
	}

	@Test
	public void theWidgetShowsTheAccountChosenInSettings() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(ComptaDroidWidget.class, R.layout.app_widget_layout);
		MainActivity main = startMain();
		op(0, "Food", -10f, 0, CASH, FOOD);
		// The second account gets only Interest, moved onto it by updating its account id, while
		// Food stays on the first account.
		Account savings = resources().getAccountDAO().insert(new Account(0, "Savings", EAccountType.MASTERCARD));
		StandardOperation interest = op(0, "Interest", 42f, 1, BANK_TRANSFER, REVENUE);
		interest.setAccount_id(savings.get_id());
		resources().getOperationDAO().update(interest);

		SettingsActivity settings = openSettings(main);
		// Clearing first means only the broadcast caused by the preference edit is counted.
		shadowOf(app).clearBroadcastIntents();
		editPreference(settings, "sp_preference_widget_accountid", Long.toString(savings.get_id()));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		// The platform hands each broadcast to a new receiver (Robolectric keeps one)
		new ComptaDroidWidget().onReceive(app, sent.get(0));
		View shown = shadowOf(widgets).getViewFor(widget);
		int[] fields = {R.id.widget_account_name, R.id.widget_montant, R.id.widget_nb_operation};
		// The widget shows the chosen account's name, its 42.00 total with the euro sign, since
		// the currency is not edited here, and its single operation.
		String[] expected = {"Savings", "+ 42.00 €", "1"};
		for (int i = 0; i < fields.length; i++)
			assertEquals(expected[i], ((TextView) shown.findViewById(fields[i])).getText().toString());
	}

	/** Taps the keys of lollipin's keyboard: touch down and up, then the button's click and the ripple's end run. */
	private static void type(Activity pin, String code) {
		for (char c : code.toCharArray()) {
			View key = pin.findViewById(pin.getResources().getIdentifier("pin_code_button_" + c, "id", pin.getPackageName()));
			long t = SystemClock.uptimeMillis();
			key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
			idle();
		}
	}

	/**
	 * Checks that the intent targets CustomPinActivity with the expected "type" extra and builds
	 * that screen from it; these tests use 0 to set a code, 1 to remove it, 2 to change it and 4
	 * to unlock.
	 */
	private static Activity pinScreen(Intent intent, int type) {
		assertEquals(CustomPinActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type", -1));
		return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
	}

	@Test
	public void aPinCodeIsSetThenAskedOnResumeThenChangedThenRemoved() {
		MainActivity main = startMain();
		SettingsActivity settings = openSettings(pause(main));
		clickPreference(settings, "sp_pin_code_enable");
		Intent asked = shadowOf(settings).getNextStartedActivity();
		Activity pin = pinScreen(asked, 0);
		// The new code is typed twice, once to enter it and once to confirm it.
		type(pin, "1234");
		type(pin, "1234");
		assertTrue(pin.isFinishing());
		// The PIN screen's result code is delivered to settings by hand, and that result is what
		// brings up the enabled toast.
		shadowOf(settings).receiveResult(asked, shadowOf(pin).getResultCode(), null);
		assertEquals(app.getString(R.string.toast_pin_code_enabled), ShadowToast.getTextOfLatestToast());

		// Back on the main screen after a while
		prefs.edit().putLong("LAST_ACTIVE_MILLIS", 1).commit();
		resume(main);
		Activity lock = pinScreen(shadowOf(main).getNextStartedActivity(), 4);
		type(lock, "0000");
		// A wrong code leaves the unlock screen open.
		assertFalse(lock.isFinishing());
		type(lock, "1234");
		assertTrue(lock.isFinishing());

		clickPreference(settings, "change_pincode_key");
		pin = pinScreen(shadowOf(settings).getNextStartedActivity(), 2);
		// Changing asks for the current code first, then the new one twice.
		type(pin, "1234");
		type(pin, "5678");
		type(pin, "5678");
		assertTrue(pin.isFinishing());
		assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));

		// Clicking the checked preference again opens the removal screen, where entering the
		// current code turns the lock off.
		clickPreference(settings, "sp_pin_code_enable");
		asked = shadowOf(settings).getNextStartedActivity();
		pin = pinScreen(asked, 1);
		type(pin, "5678");
		shadowOf(settings).receiveResult(asked, shadowOf(pin).getResultCode(), null);
		assertEquals(app.getString(R.string.toast_pin_code_disabled), ShadowToast.getTextOfLatestToast());
		assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
	}

	@Test
	public void leavingThePinScreenWithBackKeepsThePinCodeAndItsCheckbox() {
		MainActivity main = startMain();
		// The code and its checkbox are set directly, so the click opens the removal screen
		// instead of the setup one.
		LockManager.getInstance().getAppLock().setPasscode("1234");
		prefs.edit().putBoolean("sp_pin_code_enable", true).commit();
		SettingsActivity settings = openSettings(pause(main));
		clickPreference(settings, "sp_pin_code_enable");
		Intent asked = shadowOf(settings).getNextStartedActivity();
		Activity pin = pinScreen(asked, 1);
		// Leaving with back must change nothing: no toast, the checkbox stays checked, no further
		// screen is started and the code stays set.
		pin.onBackPressed();
		shadowOf(settings).receiveResult(asked, shadowOf(pin).getResultCode(), null);
		assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_pin_code_disabled)));
		assertTrue(((CheckBoxPreference) settings.findPreference("sp_pin_code_enable")).isChecked());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertTrue(LockManager.getInstance().getAppLock().isPasscodeSet());
	}
}
