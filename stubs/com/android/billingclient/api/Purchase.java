// Stand-in for Google Play Billing's Purchase: the Play Store's billing service is not here.
// Only BillingClient.reportPurchaseForTest makes one; acknowledgePurchase marks it acknowledged.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String mPurchaseToken;
    private final ArrayList<String> mSkus = new ArrayList<>();
    private volatile boolean mAcknowledged;

    Purchase(String purchaseToken, String sku) {
        mPurchaseToken = purchaseToken;
        mSkus.add(sku);
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    /**
     * Always PURCHASED; the real class can also report pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(mSkus);
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    void setAcknowledged() {
        mAcknowledged = true;
    }
}
