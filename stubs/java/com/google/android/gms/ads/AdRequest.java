/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central). It has only the members
 * the app calls. No ad network is reached: every load reports "no fill" through the listener the
 * app gives, on the main thread, as the SDK does when it has no ad to serve.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    final Bundle networkExtras;

    AdRequest(Bundle networkExtras) {
        this.networkExtras = networkExtras;
    }

    public static class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(networkExtras);
        }
    }

    /** Reports "no fill" to the callback on the main thread, as the SDK does without an ad. */
    static void noFill(Consumer callback) {
        new android.os.Handler(android.os.Looper.getMainLooper())
                .post(() -> callback.accept(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.")));
    }

    interface Consumer {
        void accept(LoadAdError error);
    }
}
