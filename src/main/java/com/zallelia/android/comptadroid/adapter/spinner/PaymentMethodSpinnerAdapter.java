package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;

import com.zallelia.android.comptadroid.constantes.EPaymentMethod;

import java.util.List;

/**
 * Payment method picker; each row shows the payment method icon and its name.
 */
public class PaymentMethodSpinnerAdapter extends IconTextSpinnerAdapter<EPaymentMethod> {

    public PaymentMethodSpinnerAdapter(Context ctx, List<EPaymentMethod> items) {
        super(ctx, items);
    }

    @Override
    protected int getIcon(EPaymentMethod item) {
        // A resource of 0 leaves the icon invisible.
        return item.getResource();
    }

    @Override
    protected String getText(EPaymentMethod item) {
        // getName returns a string resource id, resolved in the current language.
        return getContext().getString(item.getName());
    }

}
