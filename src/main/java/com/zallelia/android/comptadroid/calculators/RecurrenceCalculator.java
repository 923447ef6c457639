/*
 * Sums the amount of every recurrence of the current account as floats, so an empty list gives 0.
 */
package com.zallelia.android.comptadroid.calculators;

import android.content.Context;

import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class RecurrenceCalculator {

    public static float total(Context context){
        // The context must be a MainActivity because the account id is read from it, and any other
        // Context throws ClassCastException on this cast.
        ArrayList<RecurrenceOperation> l = Resources.getInstance(context).getRecurrenceDAO()
                .getAllRecurrences(((MainActivity)context).getAccountId());
        float ret = 0.f;
        for(int i = 0; i < l.size(); i++){
            ret += l.get(i).getMontantAsFloat();
        }
        return ret;
    }
}
