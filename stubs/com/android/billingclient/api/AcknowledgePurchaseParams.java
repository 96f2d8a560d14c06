// Stand-in for Google Play Billing's AcknowledgePurchaseParams: the Play Store's billing service is
// not here.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * This build never checks that a token was set, unlike the library's, which throws.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }

    private final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
