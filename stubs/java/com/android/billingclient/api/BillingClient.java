/*
 * Stand-in for Google Play Billing Library 4 (not served by Maven Central), with only the members
 * the app calls. No store is reached and nothing is ever paid: the purchase flow ends as when the
 * buyer leaves it without paying. Only a test can record a purchase (StandInStore.recordPurchase).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. The library records that pending purchases are supported, and
         * its build() throws if this was not called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Accepts a null listener, whereas the library's build() throws when none was set.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Always reports OK on the next main-looper turn. No service is bound and no disconnect is
     * ever sent.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /** The purchases recorded for this application: none unless a test recorded one. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        // skuType is ignored, so in-app items and subscriptions come back together; the library
        // returns only the asked type.
        List<Purchase> purchases = new ArrayList<>();
        for (String ignored : StandInStore.purchasedSkus(context)) purchases.add(new Purchase());
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** Each asked product, with no price (there is no store to name one). */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku));
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * An owned product answers ITEM_ALREADY_OWNED. Otherwise the flow opens and ends unpaid: the
     * listener hears USER_CANCELED with no purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (StandInStore.purchasedSkus(context).contains(params.getSkuDetails().getSku())) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), Collections.emptyList()));
        }
        return new BillingResult(BillingResponseCode.OK);
    }
}
