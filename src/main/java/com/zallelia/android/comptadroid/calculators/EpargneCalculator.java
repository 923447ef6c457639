/*
 * Static float totals, one for a given epargneId and one over all of them; each returns 0.f
 * whatever the arguments.
 */
package com.zallelia.android.comptadroid.calculators;

import android.content.Context;

public class EpargneCalculator {

    public static float totalForThisEpargne(Context context, String epargneId){
        return 0.f;
    }

    public static float totalForAllEpargne(Context context){
        return 0.f;
    }
}
