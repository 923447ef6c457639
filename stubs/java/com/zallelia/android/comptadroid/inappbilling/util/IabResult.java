// Stand-in for the in-app billing helper's IabResult (Google Play billing util): a response code and its message.
package com.zallelia.android.comptadroid.inappbilling.util;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * Kept as given, unlike the util's IabResult, which appends the response description to the
     * message.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (" + IabHelper.getResponseDesc(mResponse) + ")";
    }
}
