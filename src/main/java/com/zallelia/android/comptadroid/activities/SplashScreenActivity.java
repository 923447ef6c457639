package com.zallelia.android.comptadroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.constantes.Constantes;

public class SplashScreenActivity extends AppCompatActivity {
    private TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        version = (TextView) findViewById(R.id.splash_screen_version_text);
        version.setText("v 4.2.8");

        // Shows the splash screen for a fixed delay
        new Handler().postDelayed(new Runnable() {

            // The Handler is bound to the main thread's looper, so this runs there after
            // SPLASH_SCREEN_PAUSE_MILLIS.
            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the main activity
                Intent nextScreen = new Intent(SplashScreenActivity.this,
                        MainActivity.class);
                // close this activity
                SplashScreenActivity.this.finish();
                // Finishing first keeps the splash off the back stack, so Back from MainActivity
                // does not return here. The start still proceeds.
                startActivity(nextScreen);
            }
        }, Constantes.SPLASH_SCREEN_PAUSE_MILLIS);
    }
}
