/*
 * Removes each standard operation paid by bank transfer from the caller's list in place, and
 * reports itself as the TRANSFER filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterTransfer extends Filter {
	
	public FilterTransfer() {
		super(EFilterType.TRANSFER);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		
		// Removing through the iterator lets the list shrink mid-loop; [transfer, cash] becomes
		// [cash]. Each operation needs a non-null payment method, or equals throws.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			if ( operation.getPaymentMethod().equals(EPaymentMethod.BANK_TRANSFER)){
				iterator.remove();
			}
		}
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
