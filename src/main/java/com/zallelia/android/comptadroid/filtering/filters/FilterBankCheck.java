/*
 * Removes each standard operation paid by bank check from the caller's list in place, and reports
 * itself as the BANK_CHECK filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterBankCheck extends Filter {

	public FilterBankCheck() {
		super(EFilterType.BANK_CHECK);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		// Removing through the iterator lets the list shrink mid-loop; [check, card, check]
		// becomes [card]. Each operation needs a non-null payment method, or equals throws.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			if ( operation.getPaymentMethod().equals(EPaymentMethod.BANK_CHECK)){
				iterator.remove();
			}
		}
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
