package com.zallelia.android.comptadroid.calculators;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class OperationCalculator {

    /**
     * Sums every operation of the month for the widget's account, which these totals are sent
     * to. An empty month gives 0.
     */
    public static float totalForMonth(Context context, int month){
        ArrayList<StandardOperation> l = Resources.getInstance(context).getOperationDAO().getAllOperationForMonth(month,
                Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("sp_preference_widget_accountid", "1")));
        float ret = 0.f;
        for(int i = 0; i < l.size(); i++){
            // Amounts are added as floats, so large totals can lose precision past about 16
            // million.
            ret += l.get(i).getMontantAsFloat();
        }
        return ret;
    }

    /**
     * Same month and account as totalForMonth, but only operations whose preleve flag is 1 count.
     */
    public static float totalPreleveForMonth(Context context, int month){
        ArrayList<StandardOperation> l = Resources.getInstance(context).getOperationDAO().getAllOperationForMonth(month,
                Long.parseLong(PreferenceManager.getDefaultSharedPreferences(context).getString("sp_preference_widget_accountid", "1")));
        float ret = 0.f;
        for(int i = 0; i < l.size(); i++){
            if(l.get(i).getPreleve() == 1){
                ret += l.get(i).getMontantAsFloat();
            }
        }
        return ret;
    }

    public static float totalNotPreleveForMonth(Context context, int month){
        // Loads the month twice, once per total. Keep both filters on the same account or the
        // difference mixes accounts.
        return totalForMonth(context, month) - totalPreleveForMonth(context, month);
    }
}
