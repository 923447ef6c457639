/*
 * Collects email, password, first and last name for a new user and sends them to the API under the
 * family email stored in shared preferences. onCreate lifts all StrictMode thread checks and binds
 * the fields and the button. onClick validates the four fields, builds a two-letter username from
 * the initials and calls ApiUserManager.createUser synchronously. The screen closes only when that
 * call succeeds.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.constantes.Constantes;

import io.swagger.client.ApiException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserCreationActivity extends Activity implements View.OnClickListener {

    private Logger logger = new Logger(this, UserCreationActivity.class);

    private EditText userEmailET;
    private EditText passwordET;
    private EditText userFirstnameET;
    private EditText userLastnameET;

    private Button createButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_creation_layout);

        // permitAll turns off every StrictMode thread check, so the blocking createUser call made
        // on the UI thread in onClick is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        userEmailET = (EditText) findViewById(R.id.user_creation_user_email);
        passwordET = (EditText) findViewById(R.id.user_creation_user_password);
        userLastnameET = (EditText) findViewById(R.id.user_creation_user_lastname);
        userFirstnameET = (EditText) findViewById(R.id.user_creation_user_firstname);

        createButton = (Button) findViewById(R.id.user_creation_create_button);
        createButton.setOnClickListener(this);
    }

    private boolean validateEditText(EditText view, boolean email) {
        boolean ret = true;

        String text = view.getText().toString();
        if (text.isEmpty())
            ret = false;

        if (email) {
            String EMAIL_REGEX = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

            Pattern pattern = Pattern.compile(EMAIL_REGEX, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);

            if (!matcher.matches())
                ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // The checks short-circuit in this order, so a bad email skips the rest. Passing all of
        // them also guarantees non-empty first and last names for the charAt(0) calls below.
        if (validateEditText(userEmailET, true) && validateEditText(userFirstnameET, false) &&
                validateEditText(userLastnameET, false) && validateEditText(passwordET, false)) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            String familyEmail = preferences.getString("sp_fmode_family_email", "");

            // With no family email saved, nothing is sent and only a debug line is logged; the
            // form stays open.
            if (familyEmail.isEmpty()) {
                logger.debug("FamilyEmail is empty");
            } else {
                String userEmail = userEmailET.getText().toString();
                String userPassword = passwordET.getText().toString();
                String userFirstname = userFirstnameET.getText().toString();
                String userLastname = userLastnameET.getText().toString();
                // The username is the two upper-cased initials, for example "jean" and "dupont"
                // give "JD".
                String username = "" + Character.toUpperCase(userFirstname.charAt(0))
                        + Character.toUpperCase(userLastname.charAt(0));

                ApiUserManager manager = new ApiUserManager(this);
                try {
                    // A fixed phone string and the normal status are passed for every user created
                    // here.
                    manager.createUser(familyEmail, userEmail, userPassword, userFirstname,
                            userLastname, username, "+00000000000", Constantes.API_USER_STATUS_NORMAL);
                } catch (ApiException e) {
                    // On failure the error code and message are logged and the method returns
                    // before the toast and finish, so the entered values stay on screen.
                    logger.error("Error when creating user (" + e.getCode() + "): " + e.getMessage());
                    return;
                }
                Toast.makeText(this, "User " + userEmail + " successfully created", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // A failed validation only logs a warning; the user sees no message on screen.
            logger.warning("Trying to create a user with bad values");
        }
    }
}
