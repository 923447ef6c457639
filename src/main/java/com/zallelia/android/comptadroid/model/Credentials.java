/*
 * Loads the family email, user email, password and session token from the app's default
 * SharedPreferences when built, and keeps each in a field. validate throws an ApiException if any
 * of the four values is empty. The setters change only the in-memory fields; nothing in this class
 * writes them back to preferences.
 */
package com.zallelia.android.comptadroid.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.constantes.Constantes;

import io.swagger.client.ApiException;

public class Credentials
{
    private String familyEmail     = "";
    private String userEmail       = "";
    private String userPassword    = "";
    private String sessionToken    = "";

    private SharedPreferences _sp;

    public Credentials(Context c)
    {
        // Reads from the app-wide default preferences file, so the keys below are shared with any
        // other code using that file.
        _sp = PreferenceManager.getDefaultSharedPreferences(c);

        // Each missing key falls back to an empty string, which validate then treats as absent.
        this.familyEmail   = _sp.getString("sp_fmode_family_email", "");
        this.userEmail     = _sp.getString("sp_fmode_user_email", "");
        this.userPassword  = _sp.getString("sp_fmode_user_password", "");
        this.sessionToken  = _sp.getString("sp_fmode_session_token", "");
    }

    public void validate() throws ApiException
    {
        // All four values must be non-empty, so a missing session token fails even when the emails
        // and password are present.
        if(this.familyEmail.isEmpty() || this.userEmail.isEmpty() || this.userPassword.isEmpty() || this.sessionToken.isEmpty())
        {
            throw new ApiException(Constantes.API_CODE_ERROR, "bad value");
        }
    }

    public String getSessionToken()
    {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken)
    {
        this.sessionToken = sessionToken;
    }

    public String getFamilyEmail()
    {
        return familyEmail;
    }

    public void setFamilyEmail(String familyEmail)
    {
        this.familyEmail = familyEmail;
    }

    public String getUserEmail()
    {
        return userEmail;
    }

    public void setUserEmail(String userEmail)
    {
        this.userEmail = userEmail;
    }

    public String getUserPassword()
    {
        return userPassword;
    }

    public void setUserPassword(String userPassword)
    {
        this.userPassword = userPassword;
    }
}
