/*
 * Loads and shows banner, native and interstitial ads from static state that the whole app shares.
 * Each banner call builds its own AdView and ties it to a LifecycleOwner. Native ads go through
 * preloadNativeAd, which keeps at most one ad queued or loading and either hands it to a callback
 * or queues it for the next caller. Interstitials are preloaded into one atomic slot that
 * showInterstitial empties and then refills. Every load path returns early when
 * BaseApplication.adsEnabled is off, most also when the "hideAd" preference is set, and cached ads
 * older than one hour count as expired.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import androidx.core.util.Pair;

import app.BaseApplication;

import calculator.other.LeakHelper;
import calculator.utility.PrefUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

import timber.log.Timber;

import java.lang.ref.SoftReference;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;


public abstract class AdManager {

    /**
     * Each entry is a Pair whose first is the NativeAd and whose second is the load time in milliseconds.
     */
    private static final Queue nativeAdQueue = new ConcurrentLinkedQueue();

    /**
     * True from the moment a native load starts until deliverNativeAd or the failure listener
     * clears it; preloadNativeAd counts it as one ad, so a refill never starts a second load.
     */
    private static final AtomicBoolean nativeAdLoading = new AtomicBoolean();

    /**
     * Holds a Pair of the interstitial and its load time, or null when none is ready.
     * showInterstitial removes it with getAndSet, so one ad is shown at most once.
     */
    private static final AtomicReference interstitialAdRef = new AtomicReference();

    /**
     * Claimed by getAndSet in preloadInterstitial so only one interstitial load runs at a time;
     * cleared on load, on load failure, and when starting the load throws.
     */
    private static final AtomicBoolean interstitialLoading = new AtomicBoolean();

    /**
     * Incremented at the start of each showInterstitial call, and only even values go on to show.
     * Starting at 3, the first call makes it 4 and may show, the second makes 5 and returns false,
     * the third makes 6 and may show.
     */
    private static int showCount = 3;

    /**
     * Replaces whatever the container held with view and makes it visible. Any exception, such as
     * addView throwing because view already has a parent, is swallowed and leaves the container as
     * it was at that point.
     */
    public static void attachView(FrameLayout frameLayout, View view) {
        try {
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Ad unit id that AppOpenAdManager passes to AppOpenAd.load.
     */
    public static String getAdUnitId() {
        return "ca-app-pub-3940256099942544/3419835294";
    }

    /**
     * Banner width in dp is display width in pixels divided by density, e.g. 1080 px at density
     * 3.0 gives 360. Returns null on any failure, and the caller then falls back to AdSize.BANNER.
     */
    private static AdSize createAdSize(Context context) {
        try {
            WindowManager windowManager = ContextCompat.getSystemService(context, WindowManager.class);
            // A missing WindowManager throws here, so the catch returns null instead of failing
            // later at getDefaultDisplay.
            Objects.requireNonNull(windowManager);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        } catch (Exception e) {
            Timber.e(e, "Error while calculate banner size");
        }
        return null;
    }

    /**
     * True once hour hours have passed since loadedAt (epoch millis). With hour 1, an ad loaded at
     * 10:00 counts as expired from just after 11:00; every caller here passes 1.
     */
    private static boolean isAdExpired(long loadedAt, int hour) {
        return Instant.ofEpochMilli(loadedAt)
                .plus(hour, ChronoUnit.HOURS).isBefore(Instant.now());
    }

    /**
     * Load handler for a native ad: hands it to the callback if that is still reachable, otherwise
     * queues it stamped with the current time. Clearing the loading flag before
     * preloadNativeAd(null) matters because that call counts an in-flight load. After a direct
     * delivery a fresh ad then starts loading, while a queued ad already fills the single slot.
     */
    private static void deliverNativeAd(SoftReference callbackRef, NativeAd nativeAd) {
        NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
        if (callback == null) {
            nativeAdQueue.add(new Pair<>(nativeAd, System.currentTimeMillis()));
        } else {
            callback.onAdLoaded(nativeAd);
        }
        nativeAdLoading.set(false);
        preloadNativeAd(null);
    }

    /**
     * Requests a collapsible banner; see loadBannerWithOptions.
     */
    public static void loadBanner(Context context, LifecycleOwner owner, FrameLayout frameLayout) {
        loadBannerWithOptions(context, owner, frameLayout, true);
    }

    /**
     * Builds a new AdView on each call and attaches it to frameLayout only after it loads, so the
     * container keeps its old content until then. When fetchCollapsibleBanner is true, the request
     * carries the collapsible extra anchored to the bottom.
     */
    public static void loadBannerWithOptions(Context context, LifecycleOwner owner, FrameLayout frameLayout, boolean fetchCollapsibleBanner) {
        try {
            // A null context or an already destroyed owner returns without touching the container.
            if (context == null || LeakHelper.isLifecycleDestroyed(owner)) return;
            // With ads off or hidden by the user, the container collapses with GONE so it takes no
            // layout space.
            if (!BaseApplication.adsEnabled || PrefUtils.getBoolean("hideAd", false)) {
                frameLayout.setVisibility(View.GONE);
                return;
            }
            AdView adView = new AdView(context);
            AdSize bannerSize = createAdSize(context);
            adView.setAdSize(bannerSize == null ? AdSize.BANNER : bannerSize);
            adView.setAdUnitId("ca-app-pub-3940256099942544/2014213617");
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Timber.d("Banner ad failed : %s", loadAdError.getMessage());

                }

                @Override
                public void onAdLoaded() {
                    // Loading is asynchronous, so the owner may have been destroyed by the time
                    // this runs; the view is then not attached.
                    if (LeakHelper.isLifecycleDestroyed(owner)) return;
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest;
            if (fetchCollapsibleBanner) {
                Bundle extras = new Bundle();
                extras.putString("collapsible", "bottom");
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                adRequest = new AdRequest.Builder()
                        .build();
            }

            adView.loadAd(adRequest);
            // Ties adView.destroy to owner's destruction.
            LeakHelper.runOnDestroy(owner, adView::destroy);
        } catch (Exception e) {
            // Any failure while building or requesting the banner is only logged, and the
            // container stays as it was.
            Timber.e(e, "Banner ad failed : ");

        }
    }


    /**
     * Fills interstitialAdRef in the background so showInterstitial has an ad ready. Returns
     * without loading while an ad is held or when ads are off.
     */
    public static void preloadInterstitial() {
        try {
            if (!BaseApplication.adsEnabled || interstitialAdRef.get() != null){
                return;
            }
            // getAndSet makes the check and the claim one step, so two callers cannot both start a
            // load.
            if (interstitialLoading.getAndSet(true)) {
                return;
            }
            InterstitialAd.load(BaseApplication.getContext(), "ca-app-pub-3940256099942544/1033173712", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Clearing the flag lets the next preloadInterstitial call retry.
                    interstitialLoading.set(false);
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    handleAdLoaded(interstitialAd);
                }
                private void handleAdLoaded(InterstitialAd ads) {
                    // Stores the ad with its load time so showInterstitial can tell when it has
                    // passed one hour.
                    interstitialAdRef.set(new Pair<>(ads, System.currentTimeMillis()));
                    interstitialLoading.set(false);

                }
            });
        } catch (Exception e) {
            // If load throws before any callback runs, nothing else would clear the flag, and
            // every later preload would return at the getAndSet check.
            interstitialLoading.set(false);
        }
    }

    /**
     * Gets a native ad through preloadNativeAd, either from the queue or from a fresh load, and
     * inflates it into container. The ad is destroyed together with owner, and load failures are
     * ignored.
     */
    public static void showNativeAd(Context hostContext, LifecycleOwner owner, FrameLayout container, NativeAdListener listener) {
        preloadNativeAd(new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // An owner destroyed while the ad loaded would never call the observer below.
                if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    nativeAd.destroy();
                    return;
                }
                // Inflate the native ad view and set its content
                if (container != null && hostContext != null) {
                    // Without a container or context the ad is never shown, but it is still held
                    // until owner's destruction.
                    View adView = NativeAdViewFactory.createNativeAdView(hostContext, nativeAd);
                    attachView(container, adView);
                }

                // Destroy the native ad when the observer lifecycle has ended
                owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        nativeAd.destroy();
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        });
    }

    /**
     * With a listener, takes the oldest queued ad and passes it on; on an empty queue a fresh load
     * starts for that listener instead. With null, it only tops up, loading when nothing is queued
     * or loading. The listener is held through a SoftReference, so if the callback is collected
     * before the load finishes, the ad goes to the queue instead.
     */
    public static void preloadNativeAd(NativeAdCallback listener) {
        if (!BaseApplication.adsEnabled || PrefUtils.getBoolean("hideAd", false))
            return;

        SoftReference callbackRef = new SoftReference(listener);
        try {
            if (callbackRef.get() != null) {
                // remove() throws NoSuchElementException on an empty queue, which sends control
                // through the catch and on to the load below.
                Pair entry = (Pair) nativeAdQueue.remove();
                // An entry more than an hour old is dropped, and the call repeats with the same
                // callback so that the next entry or a new load serves it.
                if (isAdExpired(((Long) entry.second), 1)) {
                    preloadNativeAd((NativeAdCallback) callbackRef.get());
                } else {
                    NativeAd nativeAd = (NativeAd) entry.first;
                    NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
                    if (callback == null) {
                        nativeAdQueue.add(new Pair<>(nativeAd, System.currentTimeMillis()));
                    } else {
                        callback.onAdLoaded(nativeAd);
                    }
                    // Refills the queue after an ad was taken from it.
                    preloadNativeAd(null);
                }
                return;
            } else {
                // Counts queued ads plus one for a load in flight. With a cap of one, a refill
                // starts only when the queue is empty and nothing is loading.
                int adsCount = nativeAdQueue.size() + (nativeAdLoading.get() ? 1 : 0);
                if (adsCount >= 1) return;
            }
        } catch (Exception e) {
            // Squelch
        }
        try {
            // Set before the loader is built so that a concurrent refill sees this load as taken.
            nativeAdLoading.set(true);
            Context application = BaseApplication.getContext();
            AdLoader.Builder builder = new AdLoader.Builder(application, "ca-app-pub-3940256099942544/2247696110");
            // Loaded ads come back through callbackRef, which still holds the listener of the call
            // that started this load.
            builder.forNativeAd(nativeAd -> deliverNativeAd(callbackRef, nativeAd))
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
                            if (callback != null) {
                                callback.onAdFailedToLoad(adError);
                            }
                            // Clears the flag even when no callback is left, so later calls can
                            // load again.
                            nativeAdLoading.set(false);
                        }
                    }
                    )
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        } catch (Exception ignored) {
            // Squelch
        }
    }

    /**
     * Shows the held interstitial on every second call and reports to listener whether an ad was
     * shown and then dismissed. Each path that shows nothing reports false. Every path except the
     * skipped call and the ads-off check also starts a new preload.
     */
    public static void showInterstitial(Activity activity, InterstitialListener listener) {
        showCount++;
        if (showCount % 2 != 0) {
            if (listener != null) {
                listener.onAdFinished(false);
            }
            return;
        }

        try {
            if (!BaseApplication.adsEnabled || PrefUtils.getBoolean("hideAd", false)){
                if (listener != null) {
                    listener.onAdFinished(false);
                }
                return;
            }
            // When nothing is held, entry is null and reading entry.second throws. The catch then
            // reports false and starts a preload.
            Pair entry = (Pair) interstitialAdRef.getAndSet(null);
            // An ad held for over an hour is discarded; since getAndSet already emptied the slot,
            // the preload can start at once.
            if (isAdExpired(((Long) entry.second), 1)) {
                preloadInterstitial();
                if (listener != null) {
                    listener.onAdFinished(false);
                }
            } else {
                InterstitialAd interstitialAd = (InterstitialAd) entry.first;
                if (interstitialAd != null) {


                    // Set callback for full screen
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                        @Override
                        public void onAdDismissedFullScreenContent() { // ad dismissed
                            // Reports true only after the user closes the ad, then loads the next
                            // one into the now empty slot.
                            if (listener != null) {
                                listener.onAdFinished(true);
                            }
                            preloadInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            if (listener != null) {
                                listener.onAdFinished(false);
                            }
                            interstitialAdRef.set(null);
                            preloadInterstitial();
                        }
                    });

                    // Display ad full screen
                    interstitialAd.show(activity);

                } else {
                    // Throwing hands control to the catch, which reports false and preloads.
                    throw new Exception("ADS Ad is not loaded");
                }
            }
        } catch (Exception ex) {
            if (listener != null) {
                listener.onAdFinished(false);
            }
            preloadInterstitial();
        }
    }

    /**
     * The banner of a screen; the unit id it names is AdManager's own.
     */
    public static void loadBanner(Context context, LifecycleOwner owner, FrameLayout frameLayout, String adUnitId) {
        loadBanner(context, owner, frameLayout);
    }

    /**
     * Same as loadBanner, but the banner is requested without the collapsible extra.
     */
    public static void loadDefaultBanner(Context context, LifecycleOwner owner, FrameLayout frameLayout, String adUnitId) {
        loadBannerWithOptions(context, owner, frameLayout, false);
    }

    /**
     * Shows a native ad in container without a listener.
     */
    public static void loadNativeAd(Context context, LifecycleOwner owner, FrameLayout container, String adUnitId) {
        showNativeAd(context, owner, container, null);
    }

    /**
     * Loads an interstitial that the screen holds and later shows itself; nothing loads when ads
     * are off or "hideAd" is set.
     */
    public static void loadInterstitial(Context context, String adUnitId, AdLoadListener<InterstitialAd> listener) {
        if (!BaseApplication.adsEnabled || PrefUtils.getBoolean("hideAd", false)) return;
        // Only onAdLoaded is overridden, so a failed load leaves listener uncalled.
        InterstitialAd.load(context, "ca-app-pub-3940256099942544/1033173712", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                listener.onAdLoaded(interstitialAd);
            }
        });
    }

    /**
     * Shows an interstitial that the screen loaded; false when there is none or ads are off.
     */
    public static boolean showInterstitial(Activity activity, InterstitialAd interstitialAd) {
        if (interstitialAd == null || !BaseApplication.adsEnabled || PrefUtils.getBoolean("hideAd", false)) return false;
        interstitialAd.show(activity);
        return true;
    }
}
