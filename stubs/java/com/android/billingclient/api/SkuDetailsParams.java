/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class SkuDetailsParams {
    private final List<String> skusList;
    private final String skuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        this.skusList = skusList;
        this.skuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public List<String> getSkusList() {
        return skusList;
    }

    public static class Builder {
        private List<String> skusList = new ArrayList<>();
        private String skuType;

        public Builder setSkusList(List<String> skusList) {
            this.skusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String type) {
            this.skuType = type;
            return this;
        }

        /**
         * No checks here, so a missing type still builds, unlike the library, which throws
         * IllegalArgumentException when the type or list was not set.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skusList, skuType);
        }
    }
}
