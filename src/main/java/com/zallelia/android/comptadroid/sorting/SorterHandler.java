/*
 * Holds the single sorter currently chosen for operation lists and applies it when asked.
 * setSorterType maps an ESorterType to a new sorter built with the stored context.
 * sortOperationList hands the list to that sorter. Until setSorterType has been called, sorting
 * does nothing and getSorterType reports OPERATION_DEFAULT.
 */
package com.zallelia.android.comptadroid.sorting;

import android.content.Context;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.constantes.ESorterType;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.sorting.sorters.Sorter;
import com.zallelia.android.comptadroid.sorting.sorters.SorterOperationAmount;
import com.zallelia.android.comptadroid.sorting.sorters.SorterOperationCategory;
import com.zallelia.android.comptadroid.sorting.sorters.SorterOperationDefault;
import com.zallelia.android.comptadroid.sorting.sorters.SorterOperationName;
import com.zallelia.android.comptadroid.sorting.sorters.SorterOperationPaymentMethod;

import java.util.ArrayList;

public class SorterHandler {

    private Context _ctx = null;
    private Sorter _sorter = null;
	private Logger _logger = null;

	public SorterHandler(Context ctx) {

        _ctx = ctx;
		_logger = new Logger(_ctx, SorterHandler.class);

	}

    /**
     * A null sorterType throws at the first equals call. A type outside the five handled here
     * keeps the previous sorter, but the log still names the new type.
     */
    public void setSorterType(ESorterType sorterType) {

        // This if stands apart from the else-if chain below. OPERATION_DEFAULT matches none of the
        // later branches, so the default sorter stays selected.
        if(sorterType.equals(ESorterType.OPERATION_DEFAULT))
            _sorter = new SorterOperationDefault(_ctx);

        if(sorterType.equals(ESorterType.OPERATION_NAME))
            _sorter = new SorterOperationName(_ctx);
        else if(sorterType.equals(ESorterType.OPERATION_AMOUNT))
            _sorter = new SorterOperationAmount(_ctx);
        else if(sorterType.equals(ESorterType.OPERATION_CATEGORY))
            _sorter = new SorterOperationCategory(_ctx);
        else if(sorterType.equals(ESorterType.OPERATION_PAYMENT_METHOD))
            _sorter = new SorterOperationPaymentMethod(_ctx);

		_logger.info("Sorter set to " + sorterType.toString());
    }

	/**
	 * Sort a list of operation following the Sorter's type.
	 *
	 * @param operationList
	 * 		THe list of operation to sort.
	 */
    public void sortOperationList(ArrayList<StandardOperation> operationList) {

        // With no sorter chosen, the list is returned untouched.
        if(_sorter != null) {
            _logger.debug("Applying " + _sorter.getSorterType().toString() + " sorting to Operations");
	        _sorter.applySorterOnOperations(operationList);
        }
    }

	public ESorterType getSorterType() {
		// A missing sorter is reported as the default type, matching the unsorted behaviour above.
		return _sorter == null ? ESorterType.OPERATION_DEFAULT : _sorter.getSorterType();
	}
}
