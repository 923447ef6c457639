package com.zallelia.android.comptadroid.calculators;

import android.content.Context;

public class EpargneCalculator {

    /**
     * Both totals return 0 for any argument, so callers always see zero here.
     */
    public static float totalForThisEpargne(Context context, String epargneId){
        float ret = 0.f;
        return ret;
    }

    public static float totalForAllEpargne(Context context){
        float ret = 0.f;
        return ret;
    }
}
