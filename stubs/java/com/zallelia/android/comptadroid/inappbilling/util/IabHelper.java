// Stand-in for the in-app billing helper (Google Play billing util) and the store behind it: it answers that nothing is paid.
package com.zallelia.android.comptadroid.inappbilling.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Setup always succeeds, the inventory holds no purchase and a purchase flow ends without one.
 * Listeners are called synchronously, before the call that started them returns. No activity is
 * ever started, so no activity result belongs to this helper.
 */
public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    /**
     * SKUs the store reports as owned. Only recordPurchaseForTest adds to it.
     */
    private static final Set<String> sOwnedSkus = new LinkedHashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * The key is ignored and no purchase signature is checked, unlike the helper, which verifies
     * purchases with this key.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "No purchase made for " + sku + "."), null);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inv = new Inventory();
        for (String sku : sOwnedSkus)
            inv.addPurchase(new Purchase(sku));

        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case BILLING_RESPONSE_RESULT_OK:
                return "0:OK";
            case BILLING_RESPONSE_RESULT_USER_CANCELED:
                return "1:User Canceled";
            default:
                return code + ":Unknown";
        }
    }

    /**
     * For tests only: from now on, for the rest of the process, every inventory holds a purchase
     * of this SKU. Nothing in the app calls it.
     */
    public static void recordPurchaseForTest(String sku) {
        sOwnedSkus.add(sku);
    }
}
