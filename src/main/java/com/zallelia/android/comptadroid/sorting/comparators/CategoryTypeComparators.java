/*
 * Supplies comparators that order category types and categories by their shown names. Each name is
 * upper-cased with the default locale, so letter case does not affect the order. Label lookups go
 * through the stored context's string resources.
 */
package com.zallelia.android.comptadroid.sorting.comparators;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.model.Category;

import java.util.Comparator;

public class CategoryTypeComparators {

	private Context _ctx;

	public CategoryTypeComparators(Context ctx) {

		_ctx = ctx;
	}

	public Comparator<ECategoryType> getCategoryTypeNameComparator() {

		return new Comparator<ECategoryType>() {
			@Override
			public int compare(ECategoryType lhs, ECategoryType rhs) {

				// getName yields a string resource id, and getString turns it into the localized
				// label.
				String cat1Name = _ctx.getString(lhs.getName()).toUpperCase();
				String cat2Name = _ctx.getString(rhs.getName()).toUpperCase();

				return cat1Name.compareTo(cat2Name);
			}
		};
	}

	public Comparator<Category> getCategoryNameComparator() {

		return new Comparator<Category>() {
			@Override
			public int compare(Category lhs, Category rhs) {

				String cat1Name = lhs.getCategoryName().toUpperCase();
				String cat2Name = rhs.getCategoryName().toUpperCase();

				// A category with an empty name sorts by its type's localized label. An unnamed
				// category of a given type therefore sorts as if it carried that type's label.
				if(cat1Name.isEmpty())
					cat1Name = _ctx.getString(lhs.getCategoryType().getName()).toUpperCase();
				if(cat2Name.isEmpty())
					cat2Name = _ctx.getString(rhs.getCategoryType().getName()).toUpperCase();

				return cat1Name.compareTo(cat2Name);
			}
		};
	}

}
