/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central). It has only the members
 * the app calls. No ad network is reached: every load reports "no fill" through the listener the
 * app gives, on the main thread, as the SDK does when it has no ad to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Ignored here; the SDK's loadAd throws IllegalStateException unless the size and unit ID were
     * set.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) AdRequest.noFill(adListener::onAdFailedToLoad);
    }

    public void destroy() {
        adListener = null;
    }
}
