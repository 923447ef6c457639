/*
 * Removes each standard operation whose preleve value is exactly 1 from the caller's list in
 * place, and reports itself as the PRELEVE filter type.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterPreleve extends Filter {
	
	public FilterPreleve() {
		super(EFilterType.PRELEVE);
	}

	@Override
	public void applyStandardOperationFilterImpl(ArrayList<StandardOperation> list) {
		// Any value other than 1 is kept, so values 1, 0 and 2 leave 0 and 2; the iterator's
		// remove keeps the loop valid.
		for ( Iterator<StandardOperation> iterator = list.iterator(); iterator.hasNext(); ) {
			StandardOperation operation = iterator.next();
			if (operation.getPreleve() == 1 ){
				iterator.remove();
			}
		}
	}

	@Override
	protected void applyRecurrenceOperationFilterImpl(
			ArrayList<RecurrenceOperation> list) {
		
	}
}
