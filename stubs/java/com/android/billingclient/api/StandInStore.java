/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/** The stand-in's record of purchases, kept per application (a new application owns nothing). */
public final class StandInStore {
    private static Context application;
    private static final Set<String> purchased = new HashSet<>();

    private StandInStore() {
    }

    /** For tests only: the product counts as bought by this application. */
    public static synchronized void recordPurchase(Context context, String sku) {
        forApplication(context).add(sku);
    }

    static synchronized Set<String> purchasedSkus(Context context) {
        return new HashSet<>(forApplication(context));
    }

    private static Set<String> forApplication(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            purchased.clear();
        }
        return purchased;
    }
}
