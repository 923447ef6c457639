/*
 * Lets the user either log into an existing family account or create a new family with its admin
 * user, then brings the app's data in line with the server. onClick validates the form and runs
 * the account API calls one after another on the UI thread, moving the progress bar as it goes. It
 * then stores the credentials in the default shared preferences, may push the device token, and
 * starts FetchDataFromApi after a login or PushDataToApi after a creation. That task reports back
 * through the IApiTask callbacks, with this activity as its listener. The creation flag, flipped
 * by the switch text, decides which path onClick takes and which form onApiTaskFailed restores.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelia.android.comptadroid.GCM.RegistrationIntentService;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.api.ApiFamilyManager;
import com.zallelia.android.comptadroid.api.ApiUserManager;
import com.zallelia.android.comptadroid.api.tasks.FetchDataFromApi;
import com.zallelia.android.comptadroid.api.tasks.PushDataToApi;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.interfaces.asyncTask.IApiTask;
import com.zallelia.android.comptadroid.singletons.Resources;

import io.swagger.client.ApiException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FamilyConfigurationActivity extends Activity implements View.OnClickListener, IApiTask {
    private SharedPreferences _sp;
    private Button login_button;
    private EditText familyEmailET, userEmailET, passwordET, userFirstnameET, userLastnameET;
    private TextView userHeader, familyHeader, progressMessage, switchTV;
    private ProgressBar progress;
    /**
     * False shows the login form and true the creation form; only the switch text listener flips
     * it, and onClick and onApiTaskFailed read it to choose their path and the form to restore.
     */
    private boolean creation = false;

    private Logger logger = new Logger(this, FamilyConfigurationActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_configuration_layout);

        // Allows the API calls to run on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        login_button = (Button) findViewById(R.id.family_configuration_login_button);
        login_button.setOnClickListener(this);

        familyEmailET = (EditText) findViewById(R.id.family_configuration_family_email);
        userEmailET = (EditText) findViewById(R.id.family_configuration_user_email);
        passwordET = (EditText) findViewById(R.id.family_configuration_user_password);
        userFirstnameET = (EditText) findViewById(R.id.family_configuration_user_firstname);
        userLastnameET = (EditText) findViewById(R.id.family_configuration_user_lastname);

        userHeader = (TextView) findViewById(R.id.family_configuration_user_header);
        familyHeader = (TextView) findViewById(R.id.family_configuration_family_header);
        progressMessage = (TextView) findViewById(R.id.family_configuration_progress_message);
        switchTV = (TextView) findViewById(R.id.family_configuration_mode_switch);
        // The form is set up from the old value before the flag flips, so a tap while creation is
        // false shows the creation form and then sets creation to true.
        switchTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!creation){
                    setActivityForCreation();
                    switchTV.setText(getResources().getString(R.string.family_configuration_text_switch_create));
                }else{
                    setActivityForLogin();
                    switchTV.setText(getResources().getString(R.string.family_configuration_text_switch_login));
                }
                creation = !creation;
            }
        });

        progress = (ProgressBar) findViewById(R.id.family_configuration_progress);
        // Progress runs on a 0 to 100 scale: onClick sets fixed steps (0, 33, 66, 100 when
        // creating, 0 and 100 when logging in), and the data task later reports through
        // onApiTaskProgress on the same scale.
        progress.setMax(100);
        progress.setProgress(0);

        _sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Starts in login mode to match the initial false value of creation.
        setActivityForLogin();
    }

    /**
     * Login form: every input and the button are enabled, the first and last name fields are
     * hidden because login needs only the two emails and the password, and the progress bar is
     * hidden.
     */
    private void setActivityForLogin(){
        familyEmailET.setEnabled(true);
        userFirstnameET.setEnabled(true);
        userLastnameET.setEnabled(true);
        userEmailET.setEnabled(true);
        passwordET.setEnabled(true);
        login_button.setEnabled(true);
        login_button.setText(getResources().getString(R.string.family_configuration_button_login));
        progress.setVisibility(View.GONE);
        userFirstnameET.setVisibility(View.GONE);
        userLastnameET.setVisibility(View.GONE);
        switchTV.setVisibility(View.VISIBLE);
        progressMessage.setText("");
    }

    /**
     * Creation form: the same as the login form but with the name fields shown, because onClick
     * requires both names to build the new admin user.
     */
    private void setActivityForCreation(){
        familyEmailET.setEnabled(true);
        userFirstnameET.setEnabled(true);
        userLastnameET.setEnabled(true);
        userEmailET.setEnabled(true);
        passwordET.setEnabled(true);
        login_button.setEnabled(true);
        login_button.setText(getResources().getString(R.string.family_configuration_button_create));
        progress.setVisibility(View.GONE);
        userFirstnameET.setVisibility(View.VISIBLE);
        userLastnameET.setVisibility(View.VISIBLE);
        switchTV.setVisibility(View.VISIBLE);
        progressMessage.setText("");
    }

    /**
     * Locks every input and the button and hides the mode switch, so neither the form nor the mode
     * can change while the API calls or the data task run; the name fields keep the visibility the
     * current mode gave them.
     */
    private void setActivityForTaskExecution(){
        familyEmailET.setEnabled(false);
        userFirstnameET.setEnabled(false);
        userLastnameET.setEnabled(false);
        userEmailET.setEnabled(false);
        passwordET.setEnabled(false);
        login_button.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        switchTV.setVisibility(View.GONE);
        progressMessage.setText("");
        progress.setProgress(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        ApiFamilyManager api = new ApiFamilyManager(this);
        ApiUserManager apiUser = new ApiUserManager(this);

        // Both emails must be non-empty and match the pattern in validateEditText, while the
        // password only has to be non-empty; the && chain stops at the first failing field, and a
        // failure only logs a warning and leaves the form as it was.
        if(
                this.validateEditText(familyEmailET, true) &&
                this.validateEditText(userEmailET, true) &&
                this.validateEditText(passwordET, false)
        ) {
            String familyEmail   = familyEmailET.getText().toString();
            String userEmail     = userEmailET.getText().toString();
            String password      = passwordET.getText().toString();

            if(creation){
                // Names are checked only in creation mode and only for emptiness, which guarantees
                // that charAt(0) below finds a character.
                if(
                        this.validateEditText(userFirstnameET, false) &&
                        this.validateEditText(userLastnameET, false)
                ){
                    this.setActivityForTaskExecution();
                    String lastname = userLastnameET.getText().toString();
                    String firstname = userFirstnameET.getText().toString();
                    // Initials of the two names, upper-cased: first name "anna" and last name
                    // "moreau" give "AM".
                    String username = "" + Character.toUpperCase(firstname.charAt(0)) + Character.toUpperCase(lastname.charAt(0));

                    // The three calls run in order, each returning before the next starts; an
                    // ApiException from any of them jumps to the catch and skips the later calls,
                    // so a family already created by createFamily is not removed here.
                    try {
                        progress.setProgress(0);
                        progressMessage.setText(getString(R.string.family_configuration_progress_create_family, familyEmail));
                        api.createFamily(familyEmail);
                        progress.setProgress(33);

                        progressMessage.setText(getString(R.string.family_configuration_progress_create_user, userEmail));
                        apiUser.createUser(familyEmail, userEmail, password, firstname, lastname, username, "+0033000000000", Constantes.API_USER_STATUS_ADMIN);

                        progressMessage.setText(getString(R.string.family_configuration_progress_login_user, userEmail));
                        progress.setProgress(66);
                        apiUser.userLogin(familyEmail, userEmail, password, true);

                        progressMessage.setText(getString(R.string.family_configuration_progress_done));
                        progress.setProgress(100);
                    } catch (ApiException e) {
                        logger.error("Error when creating the family <"+familyEmail+"> ("+e.getCode()+"): "+e.getMessage());
                        // 5: the family already exists
                        if(e.getCode() == Constantes.API_CODE_ALREADY_EXISTS){
                            Toast.makeText(
                                    this,
                                    "Family " + familyEmail + " already exists",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        // Whatever the error code, the caller gets RESULT_CANCELED and the
                        // creation form is enabled again; the return skips saving credentials and
                        // starting a data task.
                        this.setResult(RESULT_CANCELED);
                        this.setActivityForCreation();
                        return;
                    }
                }else{
                    logger.warning("Trying to create user using bad values");
                    return;
                }
            }else{
                // Login only needs one call, so the bar goes straight from 0 to 100 once it
                // returns.
                try {
                    this.setActivityForTaskExecution();
                    progress.setProgress(0);
                    progressMessage.setText(getString(R.string.family_configuration_progress_login_user, userEmail));
                    apiUser.userLogin(familyEmail, userEmail, password, true);
                    progress.setProgress(100);
                    progressMessage.setText(getString(R.string.family_configuration_progress_done));
                } catch (ApiException e) {
                    // 6: bad credentials, 0: unknown error
                    if(e.getCode() == Constantes.API_CODE_BAD_CREDENTIALS){
                        logger.error("Error when loggin: Bad Credentials");
                        progressMessage.setText("");
                        Toast.makeText(this, getString(R.string.family_bad_credentials), Toast.LENGTH_SHORT).show();
                    }else if(e.getCode() != 0){
                        // Code 0 is neither logged nor shown; any other code is logged, and only
                        // bad credentials raise a toast.
                        logger.error("Error when logging ("+e.getCode()+"): "+e.getMessage());
                        progressMessage.setText("");
                    }
                    // The activity stays open with the login form enabled again, so the user can
                    // retry; credentials are not saved on this path.
                    this.setResult(RESULT_CANCELED);
                    this.setActivityForLogin();
                    return;
                }
            }

            // Saves credentials
            SharedPreferences.Editor editor = _sp.edit();
            // Reached only after the account calls succeeded; SettingsActivity treats family mode
            // as configured once all three of these keys are non-empty.
            editor.putString("sp_fmode_family_email", familyEmail);
            editor.putString("sp_fmode_user_email", userEmail);
            editor.putString("sp_fmode_user_password", password);
            // commit writes synchronously, so the credentials are stored before the token push and
            // the data task below run.
            editor.commit();

            // Push device token to server if not already done
            if(!_sp.getBoolean("sp_fmode_device_registered", false)){
                // The token comes from preferences; an empty one is only logged, and a failed push
                // is logged without stopping the data task. This method only reads the registered
                // flag and never sets it.
                String device_token = _sp.getString("sp_device_token", "");
                if(!device_token.isEmpty()){
                    try {
                        apiUser.registerDeviceToken(device_token);
                    } catch (ApiException e) {
                        logger.error("Error pushing device token to server: " + e.getMessage());
                    }
                }else{
                    logger.warning("Can't push token to server as token string is empty !!");
                }
            }

            // The task gets this activity as its listener, so its progress and outcome arrive in
            // the IApiTask callbacks below, which finish the activity or restore the form.
            if(!creation){
                // Import from API
                this.importApiData();
            }else{
                // Push local data to API
                this.pushDataToApi();
            }
        }else{
            logger.warning("Trying to login using bad values");
        }
    }

    private boolean validateEditText(EditText view, boolean email){
        boolean ret = true;
        String text = view.getText().toString();
        if(text.isEmpty()){
            ret = false;
        }

        if(email) {
            String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            if (!matcher.matches()) {
                ret = false;
            }
        }
        return ret;
    }

    private void importApiData()
    {
        // The listener is added before execute so that no callback from the task can be missed.
        FetchDataFromApi task = new FetchDataFromApi(this);
        task.addApiTaskListener(this);
        task.execute();
    }

    private void pushDataToApi()
    {
        // Same order as in importApiData: listener first, then execute.
        PushDataToApi task = new PushDataToApi(this);
        task.addApiTaskListener(this);
        task.execute();
    }

    /**
     * Success path: starts the GCM registration service only when Constantes.ACTIVATE_GCM is set,
     * marks family mode enabled in the Resources singleton, and returns RESULT_OK to the caller.
     */
    @Override
    public void onApiTaskFinished() {
        // Register the device to the GCM registration system
        if(Constantes.ACTIVATE_GCM) {
            Intent GCMregistration = new Intent(this, RegistrationIntentService.class);
            startService(GCMregistration);
        }

        this.setResult(RESULT_OK);
        Resources.getInstance(this).setIsFamilyModeEnabled(true);
        finish();
    }

    @Override
    public void onApiTaskFailed() {
        // The import or the push failed: family mode stays off and the screen is given back
        this.setResult(RESULT_CANCELED);
        // The restored form follows the mode the data task was started from.
        if(creation)
            this.setActivityForCreation();
        else
            this.setActivityForLogin();
    }

    @Override
    public void onApiTaskStarted(String message) {
        logger.debug("Starting APITask: " + message);
    }

    @Override
    public void onApiTaskProgress(int progress, String message) {
        logger.info("APITask progress (" + progress + "/" + 100 + "): " + message);
        // The parameter shadows the field, so this. is needed to reach the ProgressBar; the value
        // is read on the 0 to 100 scale set in onCreate.
        this.progress.setProgress(progress);
        progressMessage.setText(message);
    }
}
