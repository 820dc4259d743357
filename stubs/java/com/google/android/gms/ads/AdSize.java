/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central). It has only the members
 * the app calls. No ad network is reached: every load reports "no fill" through the listener the
 * app gives, on the main thread, as the SDK does when it has no ad to serve.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height fixed at 50; the SDK derives an adaptive height from the width and device.
        return new AdSize(width, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
