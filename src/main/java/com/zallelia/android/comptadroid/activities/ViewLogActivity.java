/*
 * Activity that only calls the superclass onCreate; it sets no content view.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.os.Bundle;

public class ViewLogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
