// Stand-in for the in-app billing helper's Purchase (Google Play billing util): an owned product, known by its SKU.
package com.zallelia.android.comptadroid.inappbilling.util;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
