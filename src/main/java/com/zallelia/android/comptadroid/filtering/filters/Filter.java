/*
 * Base for the operation filters: each subclass is built with one EFilterType and removes matching
 * entries from a list in place. Callers use the public apply methods, which log a debug line
 * naming the filter type and then hand the same list to the subclass Impl method.
 */
package com.zallelia.android.comptadroid.filtering.filters;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;

public abstract class Filter {

	/**
	 * The constructor overwrites this default with its argument, so NONE stays only if NONE is
	 * passed in.
	 */
	protected EFilterType filterType = EFilterType.NONE;
	private Logger logger = new Logger(null, Filter.class);
	
	public Filter(EFilterType f) {
		filterType = f;
	}
	
	public void applyStandardOperationFilter (ArrayList<StandardOperation> list) {
		logger.debug("Applying " + filterType.toString() + " filter on Standard Operation list");
		applyStandardOperationFilterImpl(list);
	}
	
	public void applyRecurrenceOperationFilter (ArrayList<RecurrenceOperation> list) {
		logger.debug("Applying " + filterType.toString() + " filter on Recurrence Operation list");
		applyRecurrenceOperationFilterImpl(list);
	}
	
	/**
	 * Nothing is returned, so an implementation must remove entries from the list it is given.
	 */
	protected abstract void applyStandardOperationFilterImpl (ArrayList<StandardOperation> list);
	protected abstract void applyRecurrenceOperationFilterImpl (ArrayList<RecurrenceOperation> list);
	
	public EFilterType getFilterType() {
		return filterType;
	}
	
}
