/*
 * Removes each standard operation whose float amount is not negative, in place, so only negative
 * amounts remain; it reports itself as the CREDIT filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterCredit extends Filter {
	
	public FilterCredit() {
		super(EFilterType.CREDIT);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		// Removing through the iterator keeps the loop valid; amounts 12.5, -3.0 and 0.0 leave
		// only -3.0.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			// An amount of exactly 0 is removed too.
			if (operation.getMontantAsFloat() >= 0.0F ){
				  iterator.remove();
			}
		}
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
