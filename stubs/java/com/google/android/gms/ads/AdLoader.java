/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central). It has only the members
 * the app calls. No ad network is reached: every load reports "no fill" through the listener the
 * app gives, on the main thread, as the SDK does when it has no ad to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener adListener;

    AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) AdRequest.noFill(adListener::onAdFailedToLoad);
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            // The listener is ignored, so no NativeAd is delivered; the SDK hands each loaded ad
            // to it.
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
