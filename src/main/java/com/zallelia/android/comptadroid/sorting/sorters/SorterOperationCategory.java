/*
 * Reorders a list of standard operations in place using the category comparator from
 * OperationComparators, built from the stored context, and reports the OPERATION_CATEGORY sort
 * type.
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

public class SorterOperationCategory extends Sorter {

    public SorterOperationCategory(Context ctx) {
        super(ESorterType.OPERATION_CATEGORY, ctx);
    }

    @Override
    protected void applySorterOnOperationsImpl(ArrayList<StandardOperation> operations) {

        // Comparators are rebuilt on each call; because the sort is stable, operations with equal
        // categories keep the order they had before.
        OperationComparators comparators = new OperationComparators(ctx);
        Comparator<Operation> comparator = comparators.getOperationCategoryComparator();

        Collections.sort(operations, comparator);
    }
}
