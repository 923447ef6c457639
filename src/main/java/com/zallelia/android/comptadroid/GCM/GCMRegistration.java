/*
 * Exposes a register entry point that receives the main activity as its context.
 */
package com.zallelia.android.comptadroid.GCM;

import com.zallelia.android.comptadroid.activities.MainActivity;

public class GCMRegistration {

    public void register(MainActivity ctx) {

    }


}
