/*
 * Lets a caller continue its flow after one interstitial attempt ends.
 */
package ads;

/**
 * Told when an interstitial has been shown and dismissed (true), or was not shown (false).
 */
public interface InterstitialListener {
    void onAdFinished(boolean shown);
}
