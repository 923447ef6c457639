/*
 * Removes each standard operation whose payment method is CASH from the caller's list in place,
 * and reports itself as the MONEY filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterMoney extends Filter {

	public FilterMoney() {
		super(EFilterType.MONEY);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		// Removing through the iterator keeps the loop valid; [cash, check] becomes [check]. Each
		// operation needs a non-null payment method, or equals throws.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			if ( operation.getPaymentMethod().equals(EPaymentMethod.CASH) ){
				  iterator.remove();
			}
		}
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
