/*
 * Shows the app's settings, built from three XML preference resources, and reacts when certain
 * keys change. The activity registers itself as a listener on the default shared preferences in
 * onCreate and removes itself in onDestroy. onSharedPreferenceChanged updates the home-screen
 * widget, opens the PIN screen, opens family configuration when family mode is switched on without
 * stored credentials, or pushes the sync queue. Child screens are started with request codes that
 * onActivityResult uses either to put the PIN checkbox back or to close settings. The family
 * section adds a logout, run on a worker thread, that clears the stored credentials, and an entry
 * that opens user creation.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.github.orangegangsters.lollipin.lib.managers.AppLock;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.api.tasks.PushQueuedDataToApi;
import com.zallelia.android.comptadroid.calculators.EpargneCalculator;
import com.zallelia.android.comptadroid.calculators.OperationCalculator;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.MyBudgetLog;
import com.zallelia.android.comptadroid.singletons.Resources;
import com.zallelia.android.comptadroid.widget.ComptaDroidWidget;

import io.swagger.client.ApiException;

import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Request codes let onActivityResult tell which child screen returned: 11 and 12 are the PIN
     * enable and disable screens, 13 is family configuration and 14 is user creation.
     */
    private static final int REQUEST_CODE_ENABLE = 11;
    private static final int REQUEST_CODE_DISABLE = 12;
    private static final int REQUEST_FAMILY_CONFIGURATION = 13;
    private static final int REQUEST_USER_CREATION = 14;
    /**
     * Default shared preferences, the same store this activity listens to and that the family
     * screen writes credentials into.
     */
    private SharedPreferences _sp;
    private Logger logger = new Logger(this, SettingsActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // Stockage des différentes préférences
        _sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Ajoute les préférences de sécurité et de famille
        addPreferencesFromResource(R.xml.premium_security);
        // Both resources must be loaded before the two calls below, which look up their
        // preferences by key and would get null if these were not yet added.
        addPreferencesFromResource(R.xml.premium_family);

        // Ajoute la préférence liée à la modification du PinCode
        addSecuritySettings();

        // Famille premium settings
        addFamilySettings();

        // This is the same default preferences instance _sp holds, which is what lets onDestroy
        // and resetPinPreference unregister through _sp.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }

    @Override protected void onDestroy()
    {
        super.onDestroy();
        // Removes the registration made in onCreate, so this finished activity gets no more change
        // callbacks.
        _sp.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key.equals("sp_preference_widget_accountid")) {
            // Si l'id du compte pour le widget est modifié, recalcule les valeurs liées au widget et force l'update du widget
            int month = sharedPreferences.getInt("sp_current_month", 0);
            // The widget gets the month stored under sp_current_month (0 when absent), the total
            // OperationCalculator computes for that month and the EpargneCalculator total, sent as
            // a broadcast with the action updateComptaDroidWidget addressed to the
            // ComptaDroidWidget class.
            Intent nextIntent = new Intent(this, ComptaDroidWidget.class);
            nextIntent.setAction("updateComptaDroidWidget");
            nextIntent.putExtra("updateWidgetMonth", month);
            nextIntent.putExtra("updateWidgetMontant", OperationCalculator.totalForMonth(this,month));
            nextIntent.putExtra("updateWidgetEpargne", EpargneCalculator.totalForAllEpargne(this));
            sendBroadcast(nextIntent);
        }
        if (key.equals("sp_pin_code_enable")) {
            // Checking the box opens the PIN screen in enable mode with code 11, and unchecking it
            // opens it in disable mode with code 12; onActivityResult puts the box back if that
            // screen does not return RESULT_OK.
            boolean enabled = sharedPreferences.getBoolean("sp_pin_code_enable",false);
            Intent intent = new Intent(this, CustomPinActivity.class);
            intent.putExtra("type", enabled ? AppLock.ENABLE_PINLOCK : AppLock.DISABLE_PINLOCK);
            this.startActivityForResult(intent, enabled ? REQUEST_CODE_ENABLE : REQUEST_CODE_DISABLE);
        }
        if (key.equals("sp_fmode_enabled")) {
            boolean enabled = sharedPreferences.getBoolean("sp_fmode_enabled",false);
            // Family mode counts as configured only when the family email, user email and password
            // are all non-empty, so switching it on with no stored password opens
            // FamilyConfigurationActivity. Switching it off, or on with all three stored, starts
            // nothing here.
            boolean not_configured = _sp.getString("sp_fmode_family_email", "").isEmpty() ||
                    _sp.getString("sp_fmode_user_email", "").isEmpty() ||
                    _sp.getString("sp_fmode_user_password", "").isEmpty();
            if(enabled && not_configured){
                Intent intent = new Intent(this, FamilyConfigurationActivity.class);
                startActivityForResult(intent, REQUEST_FAMILY_CONFIGURATION);
            }
        }
        if(key.equals("sp_fmode_sync_mobile")){
            // Queued changes are pushed only when Utils.isNetworkAvailable reports a network;
            // otherwise nothing is sent here.
            if(Utils.isNetworkAvailable(this)){
                logger.info("Sync network type changed ! Sync the queue to the API required");
                PushQueuedDataToApi task = new PushQueuedDataToApi(this);
                task.execute();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two PIN codes look at resultCode; family configuration and user creation close
        // settings whatever they return.
        switch(requestCode){
            case REQUEST_CODE_ENABLE:
                // Anything but RESULT_OK from the PIN screen means the change did not happen, so
                // the box is reset: unchecked after a failed enable, checked after a failed
                // disable.
                if (resultCode == RESULT_OK)
                    Toast.makeText(this, getResources().getString(R.string.toast_pin_code_enabled), Toast.LENGTH_SHORT).show();
                else
                    resetPinPreference(false);
                break;
            case REQUEST_CODE_DISABLE:
                if (resultCode == RESULT_OK)
                    Toast.makeText(this, getResources().getString(R.string.toast_pin_code_disabled), Toast.LENGTH_SHORT).show();
                else
                    resetPinPreference(true);
                break;
            case REQUEST_FAMILY_CONFIGURATION:
                finish();
                break;
            case REQUEST_USER_CREATION:
                finish();
                break;
        }
    }

    /**
     * The PIN screen was left without a change: the checkbox goes back, without opening that
     * screen again.
     */
    private void resetPinPreference(boolean checked)
    {
        // setChecked stores the value, which would call onSharedPreferenceChanged for
        // sp_pin_code_enable and start the PIN screen again, so the listener is removed around it
        // and then added back.
        _sp.unregisterOnSharedPreferenceChangeListener(this);
        ((CheckBoxPreference) findPreference("sp_pin_code_enable")).setChecked(checked);
        _sp.registerOnSharedPreferenceChangeListener(this);
    }

    private void addPremiumSettings(){
    }

    private void addSecuritySettings()
    {
        // Ajoute la préférence liée à la modification du PinCode
        Preference myPref = findPreference("change_pincode_key");
        // Changing the PIN is started without a request code, so onActivityResult never sees it;
        // returning true marks the click as handled.
        myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(SettingsActivity.this, CustomPinActivity.class);
                intent.putExtra("type", AppLock.CHANGE_PIN);
                SettingsActivity.this.startActivity(intent);
                return (true);
            }
        });
    }


    private void addDebugSettings()
    {
        // Recupère les éléments nécessaires
        addPreferencesFromResource(R.xml.debug_preferences);
        Preference dumpLogsToLogcat = findPreference("sp_debug_dump_logs");
        Preference viewLogs = findPreference("sp_debug_view_logs");
        Preference clearLogs = findPreference("sp_debug_clear_all");
        Preference dumpSyncQueueToLogcat = findPreference("sp_debug_dump_sync_queue");
        Preference viewSyncQueue = findPreference("sp_debug_view_sync_queue");

        dumpLogsToLogcat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                List<MyBudgetLog> logs = Resources.getInstance(SettingsActivity.this).getLogDAO().getLogs();
                if(logs.isEmpty()){
                    logger.info("No saved logs to dump to logcat.");
                }else{
                    logger.info("Dumping all saved logs to logcat: ------");
                    for(MyBudgetLog l : logs){
                        logger.info("["+l.getLevel()+"] "+l.getDate()+" - "+l.getString());
                    }
                    logger.info("End of Dumping all saved logs: ------");
                }
                return false;
            }
        });
        clearLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Resources.getInstance(SettingsActivity.this).getLogDAO().removeAll();
                logger.info("Saved logs has been cleared");
                return false;
            }
        });
        viewLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getBaseContext(), ViewLogActivity.class);
                startActivity(intent);
                return false;
            }
        });

        dumpSyncQueueToLogcat.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                List<ApiQueueItem> queuedItems = Resources.getInstance(SettingsActivity.this).getApiQueueDAO().getAll();
                if(queuedItems.isEmpty()){
                    logger.info("Sync queue is empty.");
                }else{
                    logger.info("Dumping sync queue to logcat: ------");
                    for(ApiQueueItem item : queuedItems){
                        logger.info(item.get_action().toString() + ": " + item.get_object_type().toString() + " (ID: "+item.get_object_id()+")");
                    }
                    logger.info("End of Dumping sync queue: ------");
                }
                return false;
            }
        });

        viewSyncQueue.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getBaseContext(), SyncQueueActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    private void addFamilySettings(){
        // Initializes preference
        EditTextPreference familyEmailPref = (EditTextPreference) findPreference("sp_fmode_family_email");
        // The summaries show the stored emails, blank when none is stored, read once when the
        // screen is built.
        familyEmailPref.setSummary(_sp.getString("sp_fmode_family_email", ""));

        EditTextPreference userEmailPref = (EditTextPreference) findPreference("sp_fmode_user_email");
        userEmailPref.setSummary(_sp.getString("sp_fmode_user_email", ""));

        Preference logout = findPreference("sp_fmode_logout");
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The indeterminate dialog stays up while the worker thread below logs out, and
                // that thread dismisses it on both of its branches.
                final ProgressDialog ringProgressDialog = ProgressDialog.show(SettingsActivity.this, "Please wait ...", "Logging user out ...", true);
                Thread mThread = new Thread(){
                    @Override
                    public void run() {
                        // Logout runs only when both stored emails are non-empty; otherwise the
                        // dialog is just closed and settings stay open.
                        String family_email = _sp.getString("sp_fmode_family_email", "");
                        String user_email = _sp.getString("sp_fmode_user_email", "");
                        if(!family_email.isEmpty() && !user_email.isEmpty()){
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);
                            ApiUserManager api = new ApiUserManager(SettingsActivity.this);

                            // A failed server logout is only logged; the local credentials are
                            // still cleared and family mode turned off.
                            try {
                                api.userLogout(family_email, user_email);
                            } catch (ApiException e) {
                                logger.error("Error when logging out ("+e.getCode()+"): "+e.getMessage());
                            }

                            SharedPreferences.Editor editor = _sp.edit();
                            editor.putString("sp_fmode_family_email", "");
                            editor.putString("sp_fmode_user_email", "");
                            editor.putString("sp_fmode_user_password", "");
                            // Writing false here calls onSharedPreferenceChanged for
                            // sp_fmode_enabled, which opens family configuration only for true, so
                            // no screen is started.
                            editor.putBoolean("sp_fmode_enabled", false);
                            editor.commit();

                            ringProgressDialog.dismiss();
                            finish();
                        }else{
                            ringProgressDialog.dismiss();
                        }
                    }
                };
                mThread.start();
                // Returns at once, while the worker thread goes on with the logout.
                return true;
            }
        });

        Preference newUser = findPreference("sp_fmode_new_user");
        newUser.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Started with code 14, so settings close when user creation returns.
                Intent intent = new Intent(SettingsActivity.this, UserCreationActivity.class);
                SettingsActivity.this.startActivityForResult(intent, REQUEST_USER_CREATION);
                return true;
            }
        });
    }
}
