package ads;

/**
 * Passed to AdManager.showNativeAd; the ad's own callbacks go through NativeAdCallback.
 */
public interface NativeAdListener {
}
