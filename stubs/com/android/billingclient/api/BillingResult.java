// Stand-in for Google Play Billing's BillingResult: the Play Store's billing service is not here.
// Carries the response code of a stand-in store answer.
package com.android.billingclient.api;

public final class BillingResult {

    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
