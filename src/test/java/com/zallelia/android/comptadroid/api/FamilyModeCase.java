package com.zallelia.android.comptadroid.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallelia.android.comptadroid.FamilyTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.FamilyConfigurationActivity;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.activities.SettingsActivity;

import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.List;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.ApiLoginResult;
import io.swagger.client.model.ApiOperationResponse;

/**
 * Family-mode tests: the family is set up as a user does it (Settings, then FamilyConfigurationActivity), and
 * "another device" of the family writes to the server through the REST client.
 */
public abstract class FamilyModeCase extends FamilyTestCase {

	protected static final String FAMILY = "family@home.com", USER = "anne@home.com", PASSWORD = "secret";

	protected SettingsActivity settings;

	/**
	 * Kept in the settings field, because tests later click its preferences and feed results back
	 * to it.
	 */
	protected SettingsActivity openSettings() {
		return settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** Settings, family mode ticked: the configuration screen it opens, in login mode. */
	protected FamilyConfigurationActivity openFamilyConfiguration() {
		openSettings();
		// Clicking the family-mode preference starts the configuration screen, which is built from
		// that recorded intent.
		settings.findPreference("sp_fmode_enabled").performClick(settings.getPreferenceScreen());
		return Robolectric.buildActivity(FamilyConfigurationActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	/** Fills the configuration screen (names used in creation mode) and taps its button. */
	protected static void submit(FamilyConfigurationActivity config, String password) {
		fill(config.findViewById(R.id.family_configuration_family_email), FAMILY);
		fill(config.findViewById(R.id.family_configuration_user_email), USER);
		fill(config.findViewById(R.id.family_configuration_user_password), password);
		fill(config.findViewById(R.id.family_configuration_user_firstname), "anne");
		fill(config.findViewById(R.id.family_configuration_user_lastname), "martin");
		config.findViewById(R.id.family_configuration_login_button).performClick();
		// Runs the posted work, so the caller's assertions see the outcome of the call.
		idle();
	}

	protected static void switchMode(FamilyConfigurationActivity config) {
		// Each click flips between login and creation mode, so two calls return to the starting
		// mode.
		config.findViewById(R.id.family_configuration_mode_switch).performClick();
	}

	/** The main screen of a device that has just created the family (its default account pushed). */
	protected MainActivity startFamilyDevice() {
		// The main screen comes first so that its default account exists and is pushed when the
		// family is created.
		MainActivity main = startMain();
		FamilyConfigurationActivity config = openFamilyConfiguration();
		switchMode(config);
		submit(config, PASSWORD);
		return main;
	}

	/** The family and its user, made by another device with the app's managers. */
	protected void createFamilyOnServer() throws ApiException {
		new ApiFamilyManager(app).createFamily(FAMILY);
		// userStatus 1 and username "AM", as the creator made through the screen gets.
		new ApiUserManager(app).createUser(FAMILY, USER, PASSWORD, "anne", "martin", "AM", "+0033000000000", 1);
	}

	/** An operation item of the shown month (January, this year). */
	protected static String operation(long accountGuid, String name, float amount) {
		// Calendar months count from 0, so month 0 is January.
		return "{accountId:" + accountGuid + ",name:'" + name + "',amount:" + amount + ",budgetId:-1,month:0,year:"
				+ Calendar.getInstance().get(Calendar.YEAR) + ",pointed:0,category:0,paymentMode:0,createdTs:'01/01/2026',pointedTs:'--'}";
	}

	protected static String budget(long accountGuid, String name, float amount) {
		return "{accountId:" + accountGuid + ",name:'" + name + "',amount:" + amount + ",availableAmount:" + amount + ",month:0}";
	}

	protected static String recurrence(long accountGuid, String name, float amount) {
		return "{accountId:" + accountGuid + ",name:'" + name + "',amount:" + amount + ",budgetId:-1,year:0,pointed:0,category:0,paymentMode:0}";
	}

	/** The FAB "+" of the Operations tab, filled and confirmed. */
	protected static void addOperation(MainActivity main, String label, String amount) {
		fab(main, R.id.fabSubAdd);
		AlertDialog add = dialog(main, "addOperation");
		fill(add.findViewById(R.id.add_operation_libele), label);
		fill(add.findViewById(R.id.add_operation_montant), amount);
		press(add);
	}

	/**
	 * Another device of the family: logs in and posts one call through the REST client; add calls get the
	 * credentials block, the others the credentials fields. Returns the ids the server made.
	 */
	protected List<Long> otherDevice(String path, String json) throws ApiException {
		ApiInvoker client = new ApiInvoker();
		// Gson's parseString is lenient, which lets these bodies use unquoted keys and single
		// quotes.
		String token = client.invokeAPI("/user/login", JsonParser.parseString(
				"{familyEmail:'" + FAMILY + "',email:'" + USER + "',password:'" + PASSWORD + "'}"), ApiLoginResult.class).getToken();
		JsonObject body = JsonParser.parseString(json).getAsJsonObject();
		// A reference comparison decides the layout. For add calls, credentials is a new object
		// nested under "credentials"; for the others, the fields go straight into the body.
		JsonObject credentials = path.endsWith("/add") ? new JsonObject() : body;
		credentials.addProperty("familyEmail", FAMILY);
		credentials.addProperty("sessionToken", token);
		if (credentials != body)
			body.add("credentials", credentials);
		// Callers of update and delete ignore the returned list.
		return client.invokeAPI(path, body, ApiOperationResponse.class).getGeneratedId();
	}
}
