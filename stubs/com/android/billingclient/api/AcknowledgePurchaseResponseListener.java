// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener: the Play Store's billing
// service is not here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
