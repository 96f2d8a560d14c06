// Stand-in for Google Play Billing's SkuDetails: the Play Store's billing service is not here.
// Made by the stand-in BillingClient for each asked SKU.
package com.android.billingclient.api;

public final class SkuDetails {

    private final String mSku;
    private final String mTitle;
    private final String mPrice;

    SkuDetails(String sku, String title, String price) {
        mSku = sku;
        mTitle = title;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    /** In the store's form "Name (App)". */
    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }
}
