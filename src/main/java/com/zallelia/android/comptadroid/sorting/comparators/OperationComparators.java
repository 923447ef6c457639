/*
 * Supplies comparators that order operations by label, amount, category label, payment-method
 * label or id. The text comparisons upper-case both sides first, so "apple" and "Apple" compare
 * equal. Category and payment-method labels are looked up through the stored context's string
 * resources.
 */
package com.zallelia.android.comptadroid.sorting.comparators;

import android.content.Context;

import com.zallelia.android.comptadroid.model.Operation;

import java.util.Comparator;

public class OperationComparators {
	private Context _ctx;

	public OperationComparators(Context ctx) {

		_ctx = ctx;
	}

	public Comparator<Operation> getOperationNameComparator() {

		return new Comparator<Operation>() {
			@Override
			public int compare(Operation lhs, Operation rhs) {

				// Comparing upper-cased text puts "apple" before "Banana", whereas a plain
				// compareTo would put "Banana" first.
				String operationName1 = lhs.getLibele().toUpperCase();
				String operationName2 = rhs.getLibele().toUpperCase();

				return operationName1.compareTo(operationName2);
			}
		};
	}

	public Comparator<Operation> getOperationAmountComparator() {

		return new Comparator<Operation>() {
			@Override
			public int compare(Operation lhs, Operation rhs) {

				// Orders by amount ascending, so -12.5 sorts before 3.0. Float.compare gives NaN
				// and -0.0 a fixed place instead of failing the way == does.
				return Float.compare(lhs.getMontantAsFloat(), rhs.getMontantAsFloat());
			}
		};
	}

	public Comparator<Operation> getOperationCategoryComparator() {

		return new Comparator<Operation>() {
			@Override
			public int compare(Operation lhs, Operation rhs) {

				// getName yields a resource id, and the comparison uses the localized label rather
				// than the enum order.
				String operationCat1 = _ctx.getString(lhs.getCategoryType().getName()).toUpperCase();
				String operationCat2 = _ctx.getString(rhs.getCategoryType().getName()).toUpperCase();

				return operationCat1.compareTo(operationCat2);
			}
		};
	}

	public Comparator<Operation> getOperationPaymentMethodComparator() {

		return new Comparator<Operation>() {
			@Override
			public int compare(Operation lhs, Operation rhs) {

				String operationPMName1 = _ctx.getString(lhs.getPaymentMethod().getName()).toUpperCase();
				String operationPMName2 = _ctx.getString(rhs.getPaymentMethod().getName()).toUpperCase();

				return operationPMName1.compareTo(operationPMName2);
			}
		};
	}

	/**
	 * Orders by id ascending; the difference of the ids is cast to int.
	 */
	public Comparator<Operation> getOperationDefaultComparator() {

		return new Comparator<Operation>() {

			@Override
			public int compare(Operation lhs, Operation rhs) {

				// For ids 7 and 4 the result is 3, which places lhs after rhs.
				return (int) (lhs.getId() - rhs.getId());
			}
		};
	}
}
