/*
 * Receives the result of a native ad load: the ad or the error.
 */
package ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallback {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailedToLoad(LoadAdError adError);
}
