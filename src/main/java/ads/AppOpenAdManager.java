package ads;

import A3.b_2;
import A3.l_2;

import C3.a_2;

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

    private a_2 appOpenAd = null;

    private final Application application;

    /**
     * Static, so every instance shares the flag. It is set in e() and cleared in b().
     */
    private static boolean isFullScreenShowing;

    /**
     * Activity callbacks keep currentActivity current. The process lifecycle makes onStart run
     * when the app as a whole comes to the foreground.
     */
    public AppOpenAdManager(Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().a(this);
    }

    /**
     * Create a new [AdRequest] to be used by an ad.
     */
    private A3.g_2 createAdRequest() {
        return new A3.g_2.a_2().g();
    }

    /**
     * Loads an app open ad.
     */
    public void loadAppOpenAd() {

        // Only one ad is held. A loaded, unshown ad is kept rather than replaced.
        if (isAdLoaded())
            return;

        // Called when app open ad had been loaded
        a_2.a_3 loadCallback =
                new a_2.a_3() {

                    @Override
                    public void a(A3.m_2 loadAdError) {
                        super.a(loadAdError);  // ad failed to load
                    }

                    @Override
                    public void b(a_2 loadedAd) {
                        super.b(loadedAd);  // ad successfully loaded
                        // Store the app open ad.
                        appOpenAd = loadedAd;
                    }

                };
        // Request an app open ad.
        A3.g_2 request = createAdRequest();

        // AdManager supplies the app open ad unit id
        a_2.c(application, AdManager.getAdUnitId(), request, loadCallback);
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

        l_2 fullScreenContentCallback =
                new l_2() {
                    @Override
                    public void b() {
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
                    public void c(b_2 adError) {
                        // Called when fullscreen ad fails to show.
                        appOpenAd = null;
                        loadAppOpenAd();
                    }

                    @Override
                    public void e() {
                        // Called when fullscreen ad is shown.
                        // Set the flag to true to indicate that the ad is showing.
                        isFullScreenShowing = true;
                    }
                };

        appOpenAd.d(fullScreenContentCallback);
        // Shown on whichever activity was last recorded.
        appOpenAd.e(currentActivity);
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
