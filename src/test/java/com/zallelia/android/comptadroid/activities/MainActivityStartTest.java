/*
 * Drives MainActivity through repeated starts to check what a launch does: the default account on
 * first start, the "what's new" dialog, the rating prompt and its start counter, the navigation
 * drawer, the three tabs with their FAB sub-buttons, and the ads or premium path picked from the
 * billing state. Each startMain call returns a new activity over the same stored preferences and
 * database, so counters and flags written by one start are read by the next. Fields of the
 * activity are checked by name through getField.
 */
package com.zallelia.android.comptadroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.fragment.NewFeaturesDialogFragment;
import com.zallelia.android.comptadroid.inappbilling.util.IabHelper;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.NotificationItem;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Start of MainActivity: first launch, the "what's new" and rating dialogs, the drawer, the tabs and the FAB menu,
 * and the premium check through the billing stand-in.
 */
public class MainActivityStartTest extends AppTestCase {

	/** Lets an animated drawer finish: its slide advances as the screen is drawn. */
	private static void settle(MainActivity main) {
		// Each round moves the main looper on by 100 ms and then draws the whole window into a
		// throwaway bitmap of its size, so five rounds give the slide 500 ms.
		View decor = main.getWindow().getDecorView();
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/** Opens the FAB menu and returns the sub-buttons it shows, by id. */
	private static List<Integer> fabMenu(MainActivity main) {
		main.findViewById(R.id.fabMain).performClick();
		idle();
		List<Integer> shown = new ArrayList<>();
		// Sub-buttons are checked in this fixed order, so the returned list keeps that order
		// whatever the tab.
		for (int id : new int[] {R.id.linFabAdd, R.id.linFabTransfer, R.id.linFabRefresh, R.id.linFabPostpone, R.id.linFabAddAccount})
			if (main.findViewById(id).getVisibility() == View.VISIBLE)
				shown.add(id);
		// A second click closes the menu again, leaving the FAB as it was for the next call.
		main.findViewById(R.id.fabMain).performClick();
		idle();
		return shown;
	}

	@Test
	public void firstLaunchCreatesTheDefaultAccountAndShowsWhatsNewOnce() {
		// The notification stored before the start must be gone afterwards, so startup clears
		// pending notification items.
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
		// Showing the dialog records the version string and leaves the rating counter at 0.
		assertEquals("4.2.8", prefs.getString("sp_new_feature", ""));
		assertEquals(0, prefs.getInt("sp_rate_app", 0));
		press(whatsNew, DialogInterface.BUTTON_POSITIVE);
		assertFalse(whatsNew.isShowing());

		// On the second start the stored version already matches, so no dialog appears and the
		// rating counter moves from 0 to 1.
		MainActivity again = startMain();
		assertEquals(1, resources().getAccountDAO().getAllAccounts().size());
		assertNull(dialog(again, NewFeaturesDialogFragment.class.getCanonicalName()));
		assertEquals(1, prefs.getInt("sp_rate_app", 0));
	}

	@Test
	public void whatsNewAndRatingPromptSurviveARotation() {
		// The dialog that rotate hands back must still be showing once the activity is recreated.
		assertTrue(rotate(startMain(), NewFeaturesDialogFragment.class.getCanonicalName()).isShowing());

		prefs.edit().putInt("sp_rate_app", 6).commit();
		// With the counter preset to 6, the next start shows the rating prompt; its "later" button
		// still works after the rotation and moves the counter to 7.
		press(rotate(startMain(), "rater"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(7, prefs.getInt("sp_rate_app", 0));
	}

	@Test
	public void ratingPromptComesOnEverySixthStartUntilRefused() {
		// Storing the feature version first keeps the "what's new" dialog from taking the prompt's
		// place; a counter of 5 then becomes 6 with no prompt.
		prefs.edit().putString("sp_new_feature", "4.2.8").putInt("sp_rate_app", 5).commit();
		assertNull(dialog(startMain(), "rater"));
		assertEquals(6, prefs.getInt("sp_rate_app", 0));

		// "later" counts on to the next sixth start.
		press(dialog(startMain(), "rater"), DialogInterface.BUTTON_NEUTRAL);
		assertEquals(7, prefs.getInt("sp_rate_app", 0));

		// "now" opens the store page.
		prefs.edit().putInt("sp_rate_app", 12).commit();
		// A counter of 12, the next multiple of six, brings the prompt back.
		MainActivity main = startMain();
		press(dialog(main, "rater"), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

		// "no" stops it for good.
		press(dialog(startMain(), "rater"), DialogInterface.BUTTON_NEGATIVE);
		// "no" stores -1, which none of the six following starts changes or answers with a prompt.
		assertEquals(-1, prefs.getInt("sp_rate_app", 0));
		for (int i = 0; i < 6; i++)
			assertNull(dialog(startMain(), "rater"));
		assertEquals(-1, prefs.getInt("sp_rate_app", 0));
	}

	@Test
	public void drawerListsAccountsAndOpensSettingsAndAbout() {
		MainActivity main = startMain();
		// The drawer rows come in order, each section header before its entries.
		assertEquals(Arrays.asList(app.getString(R.string.drawer_header_accounts), app.getString(R.string.default_account_name),
				app.getString(R.string.drawer_header_advanced), app.getString(R.string.drawer_settings),
				app.getString(R.string.settings_about)), drawerNames(main));

		// The drawer is opened from the menu icon in the custom action bar view, not from the
		// toolbar.
		main.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_menu_icon).performClick();
		settle(main);
		assertTrue(main.getDrawerLayout().isDrawerOpen(main.getDrawerListView()));

		tapDrawer(main, app.getString(R.string.drawer_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Each drawer entry starts its own activity, and once settled the drawer is found closed
		// again.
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

		selectTab(main, 1);
		assertEquals(EOperationType.BUDGET, main.getCurrentOperationType());
		assertEquals(Arrays.asList(R.id.linFabAdd), fabMenu(main));

		selectTab(main, 2);
		assertEquals(EOperationType.CHART, main.getCurrentOperationType());
		assertTrue(fabMenu(main).isEmpty());

		selectTab(main, 0);
		// Month entry 12 on the Operations tab switches the type to RECCURENCE, whose FAB menu
		// keeps only add and refresh.
		selectMonth(main, 12);
		assertEquals(EOperationType.RECCURENCE, main.getCurrentOperationType());
		assertEquals(Arrays.asList(R.id.linFabAdd, R.id.linFabRefresh), fabMenu(main));
	}

	@Test
	public void unpaidStartTakesTheAdsPathAndNoRefresh() throws Exception {
		// With the network up and no purchase, the start creates an interstitial ad, counts one
		// showing and leaves the API refresh flag false.
		setNetwork(true);

		MainActivity main = startMain();
		assertFalse(prefs.getBoolean("sp_premium_user", true));
		assertNotNull(getField(main, "interstitialAd"));
		assertEquals(1, prefs.getInt("sp_interstitial_shows", 0));
		assertFalse((Boolean) getField(main, "isAPIRefreshed"));

		startMain();
		assertEquals(2, prefs.getInt("sp_interstitial_shows", 0));
	}

	@Test
	public void recordedPurchaseMakesThePremiumUserWithoutAds() throws Exception {
		// The purchase is recorded before any start, so the billing check of the first start
		// already stores the premium flag.
		IabHelper.recordPurchaseForTest("sku_premium_unlocker");
		startMain();
		assertTrue(prefs.getBoolean("sp_premium_user", false));
		int shows = prefs.getInt("sp_interstitial_shows", 0);

		// From the next start on, no interstitial is created and the showing counter stays where
		// the first start left it.
		MainActivity next = startMain();
		assertTrue(resources().isPremium());
		assertNull(getField(next, "interstitialAd"));
		assertEquals(shows, prefs.getInt("sp_interstitial_shows", 0));
	}
}
