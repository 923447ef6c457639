/*
 * Sends the current Firebase device token to the user API on a background worker. It does so only
 * for premium users, and only when the token differs from the one kept in default shared
 * preferences. onHandleIntent fetches the token and passes it to sendTokenToServer, catching and
 * logging any exception from that call.
 */
package com.zallelia.android.comptadroid.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.singletons.Resources;

/**
 * IntentService that sends the device token to the API server in background.
 */
public class RegistrationIntentService extends IntentService {
    private Logger logger = new Logger(this, RegistrationIntentService.class);


    public RegistrationIntentService() {
        // The name passed to IntentService labels its worker thread.
        super("MyBudget");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            sendTokenToServer(FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            logger.error("Failed to send the device token " + e);
        }
    }

    private void sendTokenToServer(String token) throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_family_mode_enabled = Resources.getInstance(this).isFamilyModeEnabled();
        boolean is_premium = Resources.getInstance(this).isPremium();

        // User is not premium, nothing is sent
        if(!is_premium) {
            // Logged at INFO, which the fixed WARNING threshold of Logger suppresses.
            logger.info("User is not premium");
        } else {
            // We check if a token already exist in SP
            String deviceToken = sp.getString("sp_device_token", "");
            // An absent stored token reads as the empty string, so any non-empty token is sent to
            // the API.
            if (deviceToken.equals(token)) {
                logger.warning("Trying to register again the current token!");
            } else {
                ApiUserManager api = new ApiUserManager(this);
                api.registerDeviceToken(token);
            }
        }
    }
}
