/*
 * Receives Firebase instance-ID token refreshes and decides where the new token goes. With family
 * mode off, the token is stored in default shared preferences with the registered flag cleared.
 * With family mode on, it is handed to the user API unless it equals the token already stored.
 * Exceptions raised while sending are caught and logged inside onTokenRefresh.
 */
package com.zallelia.android.comptadroid.GCM;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.singletons.Resources;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    /**
     * The logger's threshold is WARNING, so the info messages below are dropped and only warnings
     * and errors reach logcat.
     */
    private Logger logger = new Logger(this, MyInstanceIDListenerService.class);


    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        logger.info("Retrieving new device token: " + refreshedToken);

        try {
            sendTokenToServer(refreshedToken);
        } catch (Exception e) {
            logger.error("Failed to complete token refresh " + e);
        }
    }

    private void sendTokenToServer(String token) throws Exception {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean is_family_mode_enabled = Resources.getInstance(this).isFamilyModeEnabled();

        // Family mode is not enabled, we simply put the token in SP
        if(!is_family_mode_enabled) {
            logger.info("Family mode is not enabled, token save to SP for later use");
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("sp_fmode_device_registered", false);
            editor.putString("sp_device_token", token);
            // commit() writes synchronously, storing the token with sp_device_token and clearing
            // sp_fmode_device_registered in one edit.
            editor.commit();
        } else {
            // We check if a token already exist in SP
            String deviceToken = sp.getString("sp_device_token", "");
            // A missing stored token reads as the empty string, so any non-empty new token goes to
            // the API.
            if(deviceToken.equals(token)) {
                logger.warning("Trying to register again the current token!");
            } else {
                ApiUserManager api = new ApiUserManager(this);
                api.registerDeviceToken(token);
            }
        }
    }
}
