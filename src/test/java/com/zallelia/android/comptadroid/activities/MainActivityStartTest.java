package com.zallelia.android.comptadroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.drawer.MyDrawerAdapter;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.NewFeaturesDialogFragment;
import com.zallelia.android.comptadroid.inappbilling.util.IabHelper;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.NotificationItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start of MainActivity: first launch, the "what's new" and rating dialogs, the drawer, the tabs and the FAB menu,
 * and the premium check through the billing stand-in.
 */
public class MainActivityStartTest extends AppTestCase {

	/** The dialog of the DialogFragment shown under this tag, or null. */
	static AlertDialog dialog(MainActivity main, String tag) {
		DialogFragment fragment = (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
		return fragment == null ? null : (AlertDialog) fragment.getDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** Position of the drawer row with this name, counted as the ListView counts it. */
	static int drawerRow(MainActivity main, String name) {
		MyDrawerAdapter drawer = main.getDrawerAdapter();
		for (int i = 0; i < drawer.getCount(); i++)
			if (drawer.getItem(i).get_name().equals(name))
				return i + main.getDrawerListView().getHeaderViewsCount();
		throw new AssertionError("no drawer row " + name);
	}

	static void tapDrawer(MainActivity main, String name) {
		ListView list = main.getDrawerListView();
		int position = drawerRow(main, name);
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Lets an animated drawer finish: its slide advances as the screen is drawn. */
	private static void settle(MainActivity main) {
		View decor = main.getWindow().getDecorView();
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static List<String> drawerNames(MainActivity main) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < main.getDrawerAdapter().getCount(); i++)
			names.add(main.getDrawerAdapter().getItem(i).get_name());
		return names;
	}

	/** Opens the FAB menu and returns the sub-buttons it shows, by id. */
	private static List<Integer> fabMenu(MainActivity main) {
		main.findViewById(R.id.fabMain).performClick();
		idle();
		List<Integer> shown = new ArrayList<>();
		for (int id : new int[] {R.id.linFabAdd, R.id.linFabTransfer, R.id.linFabRefresh, R.id.linFabPostpone, R.id.linFabAddAccount})
			if (main.findViewById(id).getVisibility() == View.VISIBLE)
				shown.add(id);
		main.findViewById(R.id.fabMain).performClick();
		idle();
		return shown;
	}

	@Test
	public void firstLaunchCreatesTheDefaultAccountAndShowsWhatsNewOnce() {
		resources().getNotificationDAO().insert(new NotificationItem(-1L, "1 operation added"));
		MainActivity main = startMain();
		assertTrue(resources().getNotificationDAO().getNotificationItems().isEmpty());

		ArrayList<Account> accounts = resources().getAccountDAO().getAllAccounts();
		assertEquals(1, accounts.size());
		assertEquals(app.getString(R.string.default_account_name), accounts.get(0).get_name());
		assertEquals(EAccountType.MASTERCARD, accounts.get(0).get_type());
		assertEquals(accounts.get(0).get_id(), prefs.getLong("sp_selected_account", -1));
		assertEquals(accounts.get(0).get_id(), main.getAccountId());
		assertFalse(prefs.getBoolean("sp_first_launch", true));
		assertNotNull(prefs.getString("sp_current_year", null));

		// The "what's new" dialog replaces the rating prompt on this launch.
		AlertDialog whatsNew = dialog(main, NewFeaturesDialogFragment.class.getCanonicalName());
		assertTrue(whatsNew.isShowing());
		assertEquals("4.2.8", prefs.getString("sp_new_feature", ""));
		assertEquals(0, prefs.getInt("sp_rate_app", 0));
		press(whatsNew, DialogInterface.BUTTON_POSITIVE);
		assertFalse(whatsNew.isShowing());

		MainActivity again = startMain();
		assertEquals(1, resources().getAccountDAO().getAllAccounts().size());
		assertNull(dialog(again, NewFeaturesDialogFragment.class.getCanonicalName()));
		assertEquals(1, prefs.getInt("sp_rate_app", 0));
	}

	@Test
	public void ratingPromptComesOnEverySixthStartUntilRefused() {
		prefs.edit().putString("sp_new_feature", "4.2.8").putInt("sp_rate_app", 5).commit();
		assertNull(dialog(startMain(), "rater"));
		assertEquals(6, prefs.getInt("sp_rate_app", 0));

		// "later" counts on to the next sixth start.
		press(dialog(startMain(), "rater"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(7, prefs.getInt("sp_rate_app", 0));

		// "now" opens the store page.
		prefs.edit().putInt("sp_rate_app", 12).commit();
		MainActivity main = startMain();
		press(dialog(main, "rater"), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

		// "no" stops it for good.
		press(dialog(startMain(), "rater"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, prefs.getInt("sp_rate_app", 0));
		for (int i = 0; i < 6; i++)
			assertNull(dialog(startMain(), "rater"));
		assertEquals(-1, prefs.getInt("sp_rate_app", 0));
	}

	@Test
	public void drawerListsAccountsAndOpensSettingsAndAbout() {
		MainActivity main = startMain();
		assertEquals(Arrays.asList(app.getString(R.string.drawer_header_accounts), app.getString(R.string.default_account_name),
				app.getString(R.string.drawer_header_advanced), app.getString(R.string.drawer_settings),
				app.getString(R.string.settings_about)), drawerNames(main));

		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu_icon).performClick();
		settle(main);
		assertTrue(main.getDrawerLayout().isDrawerOpen(main.getDrawerListView()));

		tapDrawer(main, app.getString(R.string.drawer_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tapDrawer(main, app.getString(R.string.settings_about));
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		settle(main);
		assertFalse(main.getDrawerLayout().isDrawerOpen(main.getDrawerListView()));
	}

	@Test
	public void tabsAndTheFabMenuOfEachTab() {
		MainActivity main = startMain();
		TabLayout tabs = (TabLayout) main.findViewById(R.id.view_pager_tab_layout);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Operations", tabs.getTabAt(0).getText());
		assertEquals("Budgets", tabs.getTabAt(1).getText());
		assertEquals("Charts", tabs.getTabAt(2).getText());

		assertEquals(Arrays.asList(R.id.linFabAdd, R.id.linFabTransfer, R.id.linFabRefresh, R.id.linFabPostpone, R.id.linFabAddAccount),
				fabMenu(main));

		tabs.getTabAt(1).select();
		idle();
		assertEquals(EOperationType.BUDGET, main.getCurrentOperationType());
		assertEquals(Arrays.asList(R.id.linFabAdd), fabMenu(main));

		tabs.getTabAt(2).select();
		idle();
		assertEquals(EOperationType.CHART, main.getCurrentOperationType());
		assertTrue(fabMenu(main).isEmpty());

		tabs.getTabAt(0).select();
		idle();
		Spinner months = (Spinner) main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_spinner);
		months.setSelection(12);
		idle();
		assertEquals(EOperationType.RECCURENCE, main.getCurrentOperationType());
		assertEquals(Arrays.asList(R.id.linFabAdd, R.id.linFabRefresh), fabMenu(main));
	}

	@Test
	public void unpaidStartTakesTheAdsPathAndNoRefresh() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		MainActivity main = startMain();
		assertFalse(prefs.getBoolean("sp_premium_user", true));
		assertNotNull(field(main, "interstitialAd"));
		assertEquals(1, prefs.getInt("sp_interstitial_shows", 0));
		assertFalse((Boolean) field(main, "isAPIRefreshed"));

		startMain();
		assertEquals(2, prefs.getInt("sp_interstitial_shows", 0));
	}

	@Test
	public void recordedPurchaseMakesThePremiumUserWithoutAds() throws Exception {
		IabHelper.recordPurchaseForTest("sku_premium_unlocker");
		startMain();
		assertTrue(prefs.getBoolean("sp_premium_user", false));
		int shows = prefs.getInt("sp_interstitial_shows", 0);

		MainActivity next = startMain();
		assertTrue(resources().isPremium());
		assertNull(field(next, "interstitialAd"));
		assertEquals(shows, prefs.getInt("sp_interstitial_shows", 0));
	}
}
