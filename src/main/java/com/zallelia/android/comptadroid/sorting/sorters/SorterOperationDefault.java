/*
 * Reorders a list of standard operations in place with the default comparator from
 * OperationComparators, then reverses it, so the list ends in the opposite order, under the
 * OPERATION_DEFAULT sort type.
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

public class SorterOperationDefault extends Sorter {
    public SorterOperationDefault(Context ctx) {
        super(ESorterType.OPERATION_DEFAULT, ctx);
    }

    @Override
    protected void applySorterOnOperationsImpl(ArrayList<StandardOperation> operations) {
        OperationComparators comparators = new OperationComparators(ctx);
        Comparator<Operation> comparator = comparators.getOperationDefaultComparator();
        Collections.sort(operations, comparator);
        // Turns ascending into descending, e.g. keys 1, 3, 2 sort to 1, 2, 3 and end as 3, 2, 1;
        // equal items also swap their relative order.
        Collections.reverse(operations);
    }
}
