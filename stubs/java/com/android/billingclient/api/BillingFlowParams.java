/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
