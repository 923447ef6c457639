package com.zallelia.android.comptadroid.filtering;

import com.zallelia.android.comptadroid.constantes.EFilterType;
import com.zallelia.android.comptadroid.filtering.filters.Filter;
import com.zallelia.android.comptadroid.filtering.filters.FilterBankCheck;
import com.zallelia.android.comptadroid.filtering.filters.FilterCredit;
import com.zallelia.android.comptadroid.filtering.filters.FilterCreditCard;
import com.zallelia.android.comptadroid.filtering.filters.FilterDebit;
import com.zallelia.android.comptadroid.filtering.filters.FilterMoney;
import com.zallelia.android.comptadroid.filtering.filters.FilterPreleve;
import com.zallelia.android.comptadroid.filtering.filters.FilterTransfer;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import java.util.ArrayList;

/**
 * This is the filters entry point.
 * The Handler owns a list of filters. A filter can apply on two types of operations and this handler manages two list of filters to apply for each type.
 * In this context the Handler provides an interface to :
 *    add/remove filters
 *    Apply filters on lists
 * 
 *
 */

public class FilterHandler {
	
	// List of filters to apply for standard operations
	private ArrayList<Filter> standardOperationFilters = null;
	// List of filters to apply for recurrence operations
	private ArrayList<EFilterType> recurrenceOperationFilters = null;
	
	
	/**
	 * Both lists start empty, so filtering passes every operation through until a filter is added.
	 */
	public FilterHandler() {
		// init list of filters
		standardOperationFilters = new ArrayList<Filter>();
		recurrenceOperationFilters = new ArrayList<EFilterType>();
	}
	
	/**
	 * A type already present is ignored, so each filter type holds at most one entry. Types with
	 * no matching branch, such as NONE, add nothing.
	 */
	public void addStandardOperationFilter(EFilterType f) {
		
		for(int i=0; i< standardOperationFilters.size(); i++) {
			if( standardOperationFilters.get(i).getFilterType().equals(f) ) {
				return;
			}
		}
		// not already found
		if( f.equals(EFilterType.PRELEVE) ) {
			standardOperationFilters.add( new FilterPreleve() );
		}
		else if( f.equals(EFilterType.DEBIT) ) {
			standardOperationFilters.add( new FilterDebit() );
		}
		else if( f.equals(EFilterType.CREDIT) ) {
			standardOperationFilters.add( new FilterCredit() );
		}
		else if( f.equals(EFilterType.CREDIT_CARD) ) {
			standardOperationFilters.add( new FilterCreditCard() );
		}
		else if( f.equals(EFilterType.BANK_CHECK) ) {
			standardOperationFilters.add( new FilterBankCheck());
		}
		else if( f.equals(EFilterType.MONEY) ) {
			standardOperationFilters.add( new FilterMoney() );
		}
		else if( f.equals(EFilterType.TRANSFER) ) {
			standardOperationFilters.add( new FilterTransfer() );
		}
	}
	
	/**
	 * Removing at index i shifts later entries down, so the next one is skipped. This is harmless
	 * only while add keeps types unique.
	 */
	public void removeStandardOperationFilter(EFilterType f) {
		
		for(int i=0; i<standardOperationFilters.size(); i++) {
			if( standardOperationFilters.get(i).getFilterType().equals(f)) {
				standardOperationFilters.remove(i);
			}
		}
		
	}
	
	/**
	 * True if a filter of this type is in the standard list. The recurrence list is not consulted.
	 */
	public Boolean isStandardFilterActive(EFilterType f) {
		
		for(int i=0; i<standardOperationFilters.size(); i++) {
			if( standardOperationFilters.get(i).getFilterType().equals(f)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Only the type is stored here, not a Filter instance, and duplicates are ignored.
	 */
	public void addRecurrenceOperationFilter(EFilterType f) {
		
		for(int i=0; i<recurrenceOperationFilters.size(); i++) {
			if( recurrenceOperationFilters.get(i).equals(f)) {
				return;
			}
		}
		// not already found
		recurrenceOperationFilters.add(f);
	}
	
	/**
	 * Same index-shift behaviour as removeStandardOperation, which relies on the list holding no
	 * duplicates.
	 */
	public void removeRecurrenceOperationFilter(EFilterType f) {
		
		for(int i=0; i<recurrenceOperationFilters.size(); i++) {
			if( recurrenceOperationFilters.get(i).equals(f)) {
				recurrenceOperationFilters.remove(i);
			}
		}
		
	}
	
	// apply filters on a list of standard operations
	public void filterStandardOperation(ArrayList<StandardOperation> s) {
		// Filters run in the order they were added, each one removing its matches from the
		// caller's list in place. Every active filter removes operations, so the result keeps only
		// those that none of them match.
		for(int i=0; i< standardOperationFilters.size(); i++) {
			standardOperationFilters.get(i).applyStandardOperationFilter(s);
		}
	}
	
	// filtering of recurrence operations does nothing yet
	public void filterRecurrenceOperation(ArrayList<RecurrenceOperation> s) {
	}
	
}
