/*
 * Stand-in for the Google Mobile Ads SDK (not served by Maven Central). It has only the members
 * the app calls. No ad network is reached: every load reports "no fill" through the listener the
 * app gives, on the main thread, as the SDK does when it has no ad to serve.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setMediaView(MediaView view) {
    }

    /**
     * Ignored here; the SDK binds the ad to this view for clicks and impressions.
     */
    public void setNativeAd(NativeAd nativeAd) {
    }
}
