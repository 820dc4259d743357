/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
