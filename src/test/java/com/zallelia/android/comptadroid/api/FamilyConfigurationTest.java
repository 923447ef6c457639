/*
 * Drives family mode through the screens a user sees. Each test opens Settings and ticks family
 * mode to reach FamilyConfigurationActivity, then submits it in login mode or, after switchMode,
 * in creation mode. It then checks both the local DAOs and the family server. Creating a family
 * pushes the local rows and registers the device, while joining one replaces the local data with
 * the family's. A failed import or push gives the screen back unchanged. The last two tests add a
 * member from Settings and log out. Each test relies on the order of its setup calls, because the
 * preferences and the server are shared state.
 */
package com.zallelia.android.comptadroid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.zallelia.android.comptadroid.GCM.RegistrationIntentService;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.FamilyConfigurationActivity;
import com.zallelia.android.comptadroid.activities.UserCreationActivity;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Family mode from Settings: create a family, join one, add a user, log out. */
public class FamilyConfigurationTest extends FamilyModeCase {

	/**
	 * Creation path: a premium user who already has one local operation creates the family. The
	 * admin user, the default account and that operation must reach the server under the guids
	 * written back locally. The screen must then close with RESULT_OK.
	 */
	@Test
	public void createFamilyPushesTheLocalDataAndRegistersTheDevice() throws Exception {
		prefs.edit().putBoolean("sp_premium_user", true).commit();
		startMain();
		// The first account is the default one, expected on the server under the name My account.
		Account account = resources().getAccountDAO().getAllAccounts().get(0);
		// The operation is saved locally before any family exists, so only the creation push can
		// send it; its label carries an accent.
		StandardOperation local = new StandardOperation(0, 0, "Café", -12.5f, 0);
		local.setAccount_id(account.get_id());
		local.setYear(resources().getCurrent_year());
		// insert returns the stored row, whose local id is used below to reload it once the push
		// has set its guid.
		local = resources().getOperationDAO().insert(local);

		FamilyConfigurationActivity config = openFamilyConfiguration();
		// switchMode turns the screen from login mode to creation mode before the submit.
		switchMode(config);
		submit(config, PASSWORD);

		// The creator is stored with userStatus 1 and a username made of the initials of the names
		// that submit types: anne martin gives AM.
		JsonObject admin = server.getFamilies().get(FAMILY).users.get(USER);
		assertEquals(1, admin.get("userStatus").getAsInt());
		assertEquals("AM", admin.get("username").getAsString());
		// The account is reloaded because its guid is only known once the push has written it
		// back.
		long accountGuid = resources().getAccountDAO().getAccountById(account.get_id()).getGuid();
		assertEquals("My account", server.getEntities(FAMILY, "account").get(accountGuid).get("name").getAsString());
		StandardOperation pushed = resources().getOperationDAO().getOperationByID(local.getId());
		JsonObject operation = server.getEntities(FAMILY, "operation").get(pushed.getGuid());
		// The label Café comes back as Cafe both in the local row and on the server, so the accent
		// is dropped when the operation is sent.
		assertEquals("Cafe", pushed.getLibele());
		assertEquals("Cafe", operation.get("name").getAsString());
		assertEquals(accountGuid, operation.get("accountId").getAsLong());
		// The password typed on the screen is kept in sp_fmode_user_password.
		assertEquals(PASSWORD, prefs.getString("sp_fmode_user_password", ""));
		// Success finishes the screen with RESULT_OK, which the Settings screen receives at the
		// end of this test.
		assertTrue(config.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertTrue(resources().isFamilyModeEnabled());

		// The registration service it starts sends the device token, which no token refresh had stored.
		Intent registration = shadowOf(config).getNextStartedService();
		// Only the service's start intent was recorded, so the service is built and started by
		// hand.
		Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);
		String token = FirebaseInstanceId.getInstance().getToken();
		// Registration finishes asynchronously, so this loop polls sp_fmode_device_registered up
		// to 100 times with 50 ms pauses (five seconds) before the asserts.
		for (int i = 0; i < 100 && !prefs.getBoolean("sp_fmode_device_registered", false); i++)
			Thread.sleep(50);
		// The server now maps this device token to the family user, and the same token is stored
		// in sp_device_token.
		assertEquals(USER, server.getDevices().get(token).userEmail());
		assertEquals(token, prefs.getString("sp_device_token", ""));

		// Handing RESULT_OK back to Settings, as the result of the activity it started, makes
		// Settings finish as well.
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(settings.isFinishing());
	}

	/**
	 * Joining: another device first fills the family with an account, an operation, a budget and a
	 * recurrence. This device then fails twice before logging in and importing all of it.
	 */
	@Test
	public void joinFamilyImportsItsDataAfterTheErrorsAreShown() throws Exception {
		createFamilyOnServer();
		// Each otherDevice call returns the ids the server generated; get(0) is the single row
		// posted. The account guid becomes the accountId of the three rows after it.
		long joint = otherDevice("/account/add", "{accounts:[{name:'Joint',type:1}]}").get(0);
		long rent = otherDevice("/operation/add", "{operations:[" + operation(joint, "Rent", -700) + "]}").get(0);
		long food = otherDevice("/budget/add", "{budgets:[" + budget(joint, "Food", 200) + "]}").get(0);
		long internet = otherDevice("/recurrence/add", "{recurrences:[" + recurrence(joint, "Internet", -30) + "]}").get(0);
		// A token is stored beforehand so that the device registration done on joining can be
		// checked under token-1.
		prefs.edit().putString("sp_device_token", "token-1").commit();
		startMain();

		FamilyConfigurationActivity config = openFamilyConfiguration();
		switchMode(config);
		// In creation mode the family already exists, so the server's message is shown as a toast.
		submit(config, PASSWORD);
		assertEquals("Family " + FAMILY + " already exists", ShadowToast.getTextOfLatestToast());
		// Switching again returns to login mode, where a wrong password shows the bad-credentials
		// string.
		switchMode(config);
		submit(config, "wrong");
		assertEquals(app.getString(R.string.family_bad_credentials), ShadowToast.getTextOfLatestToast());
		// Neither failure touched the local data, and the screen stays open for another try.
		assertEquals("My account", resources().getAccountDAO().getAllAccounts().get(0).get_name());
		assertFalse(config.isFinishing());

		// Third try: login mode with the right password.
		submit(config, PASSWORD);
		List<Account> accounts = resources().getAccountDAO().getAllAccounts();
		// After the import there is exactly one account, the family's Joint, carrying the server
		// guid.
		assertEquals(1, accounts.size());
		assertEquals("Joint", accounts.get(0).get_name());
		assertEquals(joint, accounts.get(0).getGuid());
		// Imported rows are found by their server guid and point at the local id of the imported
		// account, not at its guid.
		StandardOperation imported = resources().getOperationDAO().getOperationByGUID(rent);
		assertEquals("Rent", imported.getLibele());
		assertEquals(accounts.get(0).get_id(), imported.getAccount_id());
		assertEquals(accounts.get(0).get_id(), resources().getBudgetDAO().getBudgetByGUID(food).get_account_id());
		assertEquals("Internet", resources().getRecurrenceDAO().getRecurrenceByGUID(internet).getLibele());
		assertEquals(USER, server.getDevices().get("token-1").userEmail());
		assertTrue(config.isFinishing());
		assertTrue(resources().isFamilyModeEnabled());
	}

	/** The server stops answering once the login is through, before the import or the push. */
	private final SharedPreferences.OnSharedPreferenceChangeListener serverDownAfterLogin = (sp, key) -> {
		// Port 1 of localhost is expected to refuse connections, so every call made after
		// sp_fmode_family_email is written fails to connect.
		if ("sp_fmode_family_email".equals(key))
			System.setProperty("comptadroid.api.url", "http://localhost:1");
	};

	/**
	 * Joining while the import fails: the local default account is kept, the login button is
	 * enabled again and the screen stays open.
	 */
	@Test
	public void joinFamilyWhoseImportFailsKeepsTheLocalDataAndGivesTheScreenBack() throws Exception {
		createFamilyOnServer();
		startMain();
		// The listener is a field because SharedPreferences holds its listeners weakly. It is
		// registered after startMain, so only the configuration flow meets the dead url.
		prefs.registerOnSharedPreferenceChangeListener(serverDownAfterLogin);
		FamilyConfigurationActivity config = openFamilyConfiguration();
		// There is no switchMode here, so the screen submits in login mode and this is a join.
		submit(config, PASSWORD);
		assertEquals("My account", resources().getAccountDAO().getAllAccounts().get(0).get_name());
		assertTrue(config.findViewById(R.id.family_configuration_login_button).isEnabled());
		assertFalse(config.isFinishing());
	}

	/**
	 * Creation whose push fails: the screen is given back and family mode stays off.
	 */
	@Test
	public void createFamilyWhosePushFailsGivesTheScreenBack() throws Exception {
		startMain();
		prefs.registerOnSharedPreferenceChangeListener(serverDownAfterLogin);
		FamilyConfigurationActivity config = openFamilyConfiguration();
		switchMode(config);
		submit(config, PASSWORD);
		assertTrue(config.findViewById(R.id.family_configuration_login_button).isEnabled());
		assertFalse(config.isFinishing());
		assertFalse(resources().isFamilyModeEnabled());
	}

	@Test
	public void addUserFromSettings() throws Exception {
		createFamilyOnServer();
		// Only the family email is written, straight into the preferences, before Settings is
		// opened.
		prefs.edit().putString("sp_fmode_family_email", FAMILY).commit();
		openSettings();
		settings.findPreference("sp_fmode_new_user").performClick(settings.getPreferenceScreen());
		// The activity that Settings started is built from its recorded intent.
		UserCreationActivity creation = Robolectric.buildActivity(UserCreationActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		fill(creation.findViewById(R.id.user_creation_user_email), "bob@home");
		fill(creation.findViewById(R.id.user_creation_user_password), "pass");
		fill(creation.findViewById(R.id.user_creation_user_firstname), "bob");
		fill(creation.findViewById(R.id.user_creation_user_lastname), "martin");
		creation.findViewById(R.id.user_creation_create_button).performClick();
		assertEquals(1, server.getFamilies().get(FAMILY).users.size());
		assertFalse(creation.isFinishing());

		fill(creation.findViewById(R.id.user_creation_user_email), "bob@home.com");
		creation.findViewById(R.id.user_creation_create_button).performClick();
		JsonObject bob = server.getFamilies().get(FAMILY).users.get("bob@home.com");
		// A member added here gets userStatus 0, against 1 for the creator, and the initials BM
		// from bob martin.
		assertEquals(0, bob.get("userStatus").getAsInt());
		assertEquals("BM", bob.get("username").getAsString());
		assertEquals("User bob@home.com successfully created", ShadowToast.getTextOfLatestToast());
		assertTrue(creation.isFinishing());
	}

	/**
	 * Logout from Settings on a registered family device with one queued item. It must unregister
	 * the device, clear the family preferences and empty the queue, while the server account still
	 * accepts a new login.
	 */
	@Test
	public void logoutUnregistersTheDeviceAndTurnsFamilyModeOff() throws Exception {
		prefs.edit().putString("sp_device_token", "token-1").commit();
		startFamilyDevice();
		// A pending queue item, so that emptying the queue on logout can be checked.
		resources().getApiQueueDAO().insert(new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.ACCOUNT, 1L, true));
		assertEquals(USER, server.getDevices().get("token-1").userEmail());

		openSettings();
		settings.findPreference("sp_fmode_logout").performClick(settings.getPreferenceScreen());
		// Logout ends asynchronously: this loop polls up to five seconds for Settings to finish,
		// then idle() runs what is still pending.
		for (int i = 0; i < 100 && !settings.isFinishing(); i++)
			Thread.sleep(50);
		idle();

		assertTrue(settings.isFinishing());
		assertNull(server.getDevices().get("token-1"));
		assertFalse(prefs.getBoolean("sp_fmode_enabled", true));
		// The session token and the family email are set to empty strings rather than removed,
		// since a removed key would return the null default here.
		assertEquals("", prefs.getString("sp_fmode_session_token", null));
		assertEquals("", prefs.getString("sp_fmode_family_email", null));
		assertTrue(resources().getApiQueueDAO().getAll().isEmpty());
		// Logging in again with the same credentials stores a fresh session token, so logout left
		// the user on the server.
		new ApiUserManager(app).userLogin(FAMILY, USER, PASSWORD, false);
		assertFalse(prefs.getString("sp_fmode_session_token", "").isEmpty());
	}
}
