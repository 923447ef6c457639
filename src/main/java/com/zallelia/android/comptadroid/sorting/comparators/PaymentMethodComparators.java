/*
 * Supplies a comparator that orders payment methods by localized label, using the stored context's
 * resources. Labels are upper-cased so letter case does not matter.
 */
package com.zallelia.android.comptadroid.sorting.comparators;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.EPaymentMethod;

import java.util.Comparator;

public class PaymentMethodComparators {

	private Context _ctx;

	public PaymentMethodComparators(Context ctx) {

		_ctx = ctx;
	}

	public Comparator<EPaymentMethod> getPaymentMethodNameComparator() {

		return new Comparator<EPaymentMethod>() {
			@Override
			public int compare(EPaymentMethod lhs, EPaymentMethod rhs) {

				// getName yields a string resource id. The labels are compared, not the enum
				// order.
				String pmName1 = _ctx.getString(lhs.getName()).toUpperCase();
				String pmName2 = _ctx.getString(rhs.getName()).toUpperCase();

				return pmName1.compareTo(pmName2);
			}
		};
	}

}
