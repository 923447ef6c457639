/*
 * Fills the category picker from a list of ECategoryType values, giving the base adapter each
 * value's drawable and the text of its name string resource.
 */
package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.ECategoryType;

import java.util.List;

/**
 * Category picker; each row shows the category icon and its name.
 */
public class CategorySpinnerAdapter extends IconTextSpinnerAdapter<ECategoryType> {

    public CategorySpinnerAdapter(Context ctx, List<ECategoryType> items) {
        super(ctx, items);
    }

    @Override
    protected int getIcon(ECategoryType item) {
        return item.getResource();
    }

    @Override
    protected String getText(ECategoryType item) {
        // getName holds a string resource id, resolved through the adapter's context so the text
        // follows the device language.
        return getContext().getString(item.getName());
    }

}
