package ads;

import A3.m_2;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Held through a SoftReference, so it may be cleared before a result arrives.
 */
public interface NativeAdCallback {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailedToLoad(m_2 adError);
}
