// Stand-in for Google Play Billing's BillingClient: the Play Store's billing service is not here.
// This stand-in store connects, describes every asked SKU, acknowledges, and answers unpaid: no
// start, setting or default makes it report a purchase; only a test's own call to
// reportPurchaseForTest does. Callbacks run synchronously on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Unlike the real build, which throws without a listener or enablePendingPurchases, this
         * accepts both missing.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient(mListener);
            synchronized (BillingClient.class) {
                sLatestClient = client;
            }
            return client;
        }
    }

    private static BillingClient sLatestClient;
    private static int sNextToken = 1;
    /** Purchases made by reportPurchaseForTest, by token, so acknowledgePurchase can mark them. */
    private static final Map<String, Purchase> sPurchasesByToken = new HashMap<>();
    private static final List<String> sLaunchedSkus = new ArrayList<>();

    private final PurchasesUpdatedListener mListener;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Never reports onBillingServiceDisconnected, which the real client does when the Play service
     * connection drops.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /** Answers with one SkuDetails per asked SKU, in order: "Tip 1 (Tide Times)", "$1.99", and so on. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        // The real store leaves out SKUs it does not know; this describes every one.
        List<String> skus = params.getSkusList();
        List<SkuDetails> details = new ArrayList<>();
        for (int i = 0; i < skus.size(); i++) {
            details.add(new SkuDetails(skus.get(i), "Tip " + (i + 1) + " (Tide Times)", "$" + (i + 1) + ".99"));
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            Purchase purchase = sPurchasesByToken.get(params.getPurchaseToken());
            if (purchase != null) {
                purchase.setAcknowledged();
            }
        }
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    /** Nothing is owned here. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener listener) {
        listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    /** The flow opens (OK is returned) and the user backs out: USER_CANCELED, no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            sLaunchedSkus.add(params.getSkuDetails().getSku());
        }
        if (mListener != null) {
            mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Test hook, the only way this stand-in reports a purchase: builds a PURCHASED, unacknowledged
     * purchase of sku with a fresh token and hands it, with responseCode, to the
     * PurchasesUpdatedListener of the most recently built client.
     */
    public static Purchase reportPurchaseForTest(int responseCode, String sku) {
        BillingClient client;
        Purchase purchase;
        synchronized (BillingClient.class) {
            client = sLatestClient;
            if (client == null || client.mListener == null) {
                throw new IllegalStateException("No BillingClient with a listener has been built");
            }
            purchase = new Purchase("stand-in-token-" + sNextToken++, sku);
            sPurchasesByToken.put(purchase.getPurchaseToken(), purchase);
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        client.mListener.onPurchasesUpdated(new BillingResult(responseCode), purchases);
        return purchase;
    }

    /** The SKUs whose billing flow has been launched so far in this process, oldest first (read-only trace). */
    public static synchronized List<String> getLaunchedBillingFlowSkus() {
        return Collections.unmodifiableList(new ArrayList<>(sLaunchedSkus));
    }
}
