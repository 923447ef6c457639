/*
 * Reorders a list of standard operations in place using the payment-method comparator from
 * OperationComparators, built from the stored context, and reports the OPERATION_PAYMENT_METHOD
 * sort type.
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

public class SorterOperationPaymentMethod extends Sorter {

    public SorterOperationPaymentMethod(Context ctx) {
        super(ESorterType.OPERATION_PAYMENT_METHOD, ctx);
    }

    @Override
    protected void applySorterOnOperationsImpl(ArrayList<StandardOperation> operations) {
        // Comparators are built anew on every call, and since the sort is stable, operations
        // sharing a payment method keep their prior order.
        OperationComparators comparators = new OperationComparators(ctx);
        Comparator<Operation> comparator = comparators.getOperationPaymentMethodComparator();
        Collections.sort(operations, comparator);
    }
}
