/*
 * Base for in-place sorters of standard operation lists: each subclass passes its sort type and an
 * Android context up, and applySorterOnOperations hands the list to the subclass's
 * applySorterOnOperationsImpl.
 */
package com.zallelia.android.comptadroid.sorting.sorters;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.ESorterType;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;

public abstract class Sorter {

    /**
     * The only constructor overwrites this default.
     */
    protected ESorterType sorterType = ESorterType.OPERATION_DEFAULT;
    protected Context ctx;

    public Sorter(ESorterType type, Context c){
        sorterType = type;
        ctx = c;
    }

    public void applySorterOnOperations(ArrayList<StandardOperation> operations) {
        applySorterOnOperationsImpl(operations);
    }

    protected abstract void applySorterOnOperationsImpl(ArrayList<StandardOperation> operations);

    public ESorterType getSorterType() {
        return sorterType;
    }

}
