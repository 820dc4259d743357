package ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Handles showing app open ads and keeping track of when they are shown or not
 */
public class AppOpenAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Last started or resumed activity. It is cleared when any activity is destroyed, so it may be
     * null until the next start or resume.
     */
    private Activity currentActivity;

    private AppOpenAd appOpenAd = null;

    private final Application application;

    /**
     * Static, so every instance shares the flag. It is set in onAdShowedFullScreenContent() and cleared in
     * onAdDismissedFullScreenContent().
     */
    private static boolean isFullScreenShowing;

    /**
     * Activity callbacks keep currentActivity current. The process lifecycle makes onStart run
     * when the app as a whole comes to the foreground.
     */
    public AppOpenAdManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Create a new [AdRequest] to be used by an ad.
     */
    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Loads an app open ad.
     */
    public void loadAppOpenAd() {

        // Only one ad is held. A loaded, unshown ad is kept rather than replaced.
        if (isAdLoaded())
            return;

        // Called when app open ad had been loaded
        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);  // ad failed to load
                    }

                    @Override
                    public void onAdLoaded(AppOpenAd loadedAd) {
                        super.onAdLoaded(loadedAd);  // ad successfully loaded
                        // Store the app open ad.
                        appOpenAd = loadedAd;
                    }

                };
        // Request an app open ad.
        AdRequest request = createAdRequest();

        // AdManager supplies the app open ad unit id
        AppOpenAd.load(application, AdManager.getAdUnitId(), request, loadCallback);
    }

    /**
     * Returns a true if an app open ad is loaded and false otherwise.
     */
    public boolean isAdLoaded() {
        return appOpenAd != null;
    }

    /**
     * Shows the app open ad.
     */
    public void showAdIfAvailable() {

        // Instead of showing, this starts a load, which itself returns at once if an ad is already
        // held.
        if (isFullScreenShowing || !isAdLoaded()) {
            loadAppOpenAd();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen ad is dismissed.
                        // Set the reference to null so isAdLoaded() returns false.
                        // Preload the next ad
                        appOpenAd = null;
                        isFullScreenShowing = false;
                        // Runs after appOpenAd is cleared, otherwise isAdLoaded would stop the new
                        // request.
                        loadAppOpenAd();
                    }

                    // The ad that failed is dropped and a new one is requested, as after a dismiss.
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen ad fails to show.
                        appOpenAd = null;
                        loadAppOpenAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen ad is shown.
                        // Set the flag to true to indicate that the ad is showing.
                        isFullScreenShowing = true;
                    }
                };

        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shown on whichever activity was last recorded.
        appOpenAd.show(currentActivity);
    }

    /**
     * LifecycleObserver methods
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

    /**
     * ActivityLifecycleCallback methods
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }
}
