/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

public class Purchase {
    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    Purchase() {
    }

    /** Only recorded purchases exist here, and they are paid. */
    public int getPurchaseState() {
        // Fixed here; the library reports PENDING while payment is still outstanding.
        return PurchaseState.PURCHASED;
    }
}
