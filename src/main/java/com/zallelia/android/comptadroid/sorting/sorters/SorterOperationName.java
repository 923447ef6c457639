/*
 * Reorders a list of standard operations in place using the name comparator that
 * OperationComparators builds from the stored context, and reports the OPERATION_NAME sort type.
 */
package com.zallelia.android.comptadroid.sorting.sorters;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.ESorterType;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.sorting.comparators.OperationComparators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SorterOperationName  extends Sorter {
    public SorterOperationName(Context ctx) {
        super(ESorterType.OPERATION_NAME, ctx);
    }

    @Override
    protected void applySorterOnOperationsImpl(ArrayList<StandardOperation> operations) {
        // A fresh comparator set is created per call; the stable sort leaves operations with equal
        // names in their earlier relative order.
        OperationComparators comparators = new OperationComparators(ctx);
        Comparator<Operation> comparator = comparators.getOperationNameComparator();
        Collections.sort(operations, comparator);
    }
}
