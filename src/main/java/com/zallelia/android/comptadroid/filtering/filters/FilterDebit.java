/*
 * Removes each standard operation whose float amount is below zero, in place, keeping zero and
 * positive amounts; it reports itself as the DEBIT filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterDebit extends Filter {
	
	public FilterDebit() {
		super(EFilterType.DEBIT);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		// With amounts -4.0, 0.0 and 7.0 only -4.0 is dropped; the iterator's remove keeps the
		// loop valid.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			if (operation.getMontantAsFloat() < 0.0F ){
				  iterator.remove();  
			}
		}
		
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
