// Stand-in for Google Play Billing's PurchaseHistoryResponseListener: the Play Store's billing
// service is not here. The app ignores the history, so the list holds stand-in Purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {

    void onPurchaseHistoryResponse(BillingResult billingResult, List<Purchase> purchasesList);
}
