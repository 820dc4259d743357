package ads;

import A3.i_2;
import A3.l_2;
import A3.m_2;

import Z1.DialogHelper;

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
import androidx.lifecycle.LifecycleOwner;

import com.calculator.vault.other.MyApplication;
import com.calculator.vault.utility.NullCheck;
import com.calculator.vault.utility.PreferenceUtils;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.nativead.NativeAd;

import d7.b_2;

import java.lang.ref.SoftReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;


/**
 * Process-wide ad cache: at most one interstitial is held, and native ads are queued together with
 * the time they were loaded.
 */
public abstract class AdManager {

    /**
     * Each entry is a G.d_2 whose a is the NativeAd and whose b is the load time in milliseconds.
     */
    private static final Queue nativeAdQueue = new ConcurrentLinkedQueue();

    private static final AtomicBoolean nativeAdLoading = new AtomicBoolean();

    /**
     * Holds a G.d_2 of the interstitial and its load time, or null when none is ready.
     * showInterstitial removes it with getAndSet, so one ad is shown at most once.
     */
    private static final AtomicReference interstitialAdRef = new AtomicReference();

    private static final AtomicBoolean interstitialLoading = new AtomicBoolean();

    /**
     * This is incremented before the check. Starting at 3, the first showInterstitial call (4) may
     * show an ad, the second (5) skips, and so on alternately.
     */
    private static int showCount = 3;

    /**
     * Replaces any existing child. Exceptions are swallowed, so a failed attach leaves the
     * container however far it got.
     */
    public static void attachView(FrameLayout frameLayout, View view) {
        try {
            frameLayout.removeAllViews();
            frameLayout.addView(view);
            frameLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    public static String getAdUnitId() {
        return "ca-app-pub-3940256099942544/3419835294";
    }

    /**
     * Banner width in dp is display width in pixels divided by density, e.g. 1080 px at density
     * 3.0 gives 360. Returns null on any failure, and the caller then falls back to A3.h_2.i.
     */
    private static A3.h_2 createAdSize(Context context) {
        try {
            WindowManager windowManager = ContextCompat.getSystemService(context, WindowManager.class);
            NullCheck.requireNonNull(windowManager);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            int adWidth = (int) (widthPixels / density);

            return A3.h_2.a(context, adWidth);
        } catch (Exception e) {
            k7.a_2.d(e, "Error while calculate banner size");
        }
        return null;
    }

    private static boolean isAdExpired(long loadedAt, int hour) {
        return new b_2(loadedAt)
                .z(hour).n();
    }

    /**
     * If the requester's soft reference was cleared, the ad is queued for the next caller rather
     * than lost. The loading flag is cleared before the refill call. Otherwise
     * preloadNativeAd(null) would count this load as still in flight and skip it.
     */
    private static void deliverNativeAd(SoftReference callbackRef, NativeAd nativeAd) {
        NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
        if (callback == null) {
            nativeAdQueue.add(new G.d_2(nativeAd, System.currentTimeMillis()));
        } else {
            callback.onAdLoaded(nativeAd);
        }
        nativeAdLoading.set(false);
        preloadNativeAd((NativeAdCallback) null);
    }

    public static void loadBanner(Context context, LifecycleOwner owner, FrameLayout frameLayout) {
        loadBannerWithOptions(context, owner, frameLayout, true);
    }

    /**
     * Hides the container when ads are off or the "hideAd" preference is set. The view is attached
     * only after a successful load, and only if owner is still alive at that moment.
     */
    public static void loadBannerWithOptions(Context context, LifecycleOwner owner, FrameLayout frameLayout, boolean fetchCollapsibleBanner) {
        try {
            if (context == null || DialogHelper.isDestroyed(owner)) return;
            if (!MyApplication.adsEnabled || PreferenceUtils.getBoolean("hideAd", false)) {
                frameLayout.setVisibility(View.GONE);
                return;
            }
            i_2 adView = new i_2(context);
            A3.h_2 bannerSize = createAdSize(context);
            adView.setAdSize(bannerSize == null ? A3.h_2.i : bannerSize);
            adView.setAdUnitId("ca-app-pub-3940256099942544/2014213617");
            adView.setAdListener(new A3.d_2() {
                @Override
                public void e(m_2 loadAdError) {
                    k7.a_2.b("Banner ad failed : %s", loadAdError.c());

                }

                @Override
                public void h() {
                    if (DialogHelper.isDestroyed(owner)) return;
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                    frameLayout.setVisibility(View.VISIBLE);
                }
            });
            A3.g_2 adRequest;
            // The "collapsible" extra is sent only through the AdMobAdapter extras bundle.
            if (fetchCollapsibleBanner) {
                Bundle extras = new Bundle();
                extras.putString("collapsible", "bottom");
                adRequest = new A3.g_2.a_2()
                        .b(AdMobAdapter.class, extras)
                        .g();
            } else {
                adRequest = new A3.g_2.a_2()
                        .g();
            }

            adView.b(adRequest);
            // Ties adView.a to owner's destruction.
            DialogHelper.runOnDestroy(owner, adView::a);
        } catch (Exception e) {
            k7.a_2.d(e, "Banner ad failed : ");

        }
    }


    /**
     * getAndSet(true) lets only one load run at a time. Every exit path clears the flag, including
     * a thrown exception, so later calls are not blocked.
     */
    public static void preloadInterstitial() {
        try {
            if (!MyApplication.adsEnabled || interstitialAdRef.get() != null){
                return;
            }
            if (interstitialLoading.getAndSet(true)) {
                return;
            }
            M3.a_2.b(MyApplication.getInstance(), "ca-app-pub-3940256099942544/1033173712", new A3.g_2.a_2().g(), new M3.b_2() {

                @Override
                public void a(m_2 loadAdError) {
                    interstitialLoading.set(false);
                }

                @Override
                public void b(M3.a_2 interstitialAd) {
                    handleAdLoaded(interstitialAd);
                }
                private void handleAdLoaded(M3.a_2 ads) {
                    interstitialAdRef.set(new G.d_2(ads, System.currentTimeMillis()));
                    interstitialLoading.set(false);

                }
            });
        } catch (Exception e) {
            interstitialLoading.set(false);
        }
    }

    public static void showNativeAd(Context hostContext, LifecycleOwner owner, FrameLayout container, NativeAdListener listener) {
        preloadNativeAd(new NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // Inflate the native ad view and set its content
                if (container != null && hostContext != null) {
                    // A view is built only when both container and host context exist. The destroy
                    // observer below is registered either way.
                    View adView = NativeAdViewFactory.createNativeAdView(hostContext, nativeAd);
                    attachView(container, adView);
                }

                // Destroy the native ad when the observer lifecycle has ended
                owner.getLifecycle().a(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner owner) {
                        nativeAd.a();
                    }
                });


            }

            @Override
            public void onAdFailedToLoad(m_2 adError) {
            }
        });
    }

    /**
     * With a listener, the oldest queued ad is served. Entries that isAdExpired flags are
     * discarded, recursing until one passes or the queue is empty. With null, a load starts only
     * when nothing is queued or loading, so at most one spare ad is kept.
     */
    public static void preloadNativeAd(NativeAdCallback listener) {
        if (!MyApplication.adsEnabled)
            return;

        SoftReference callbackRef = new SoftReference(listener);
        try {
            if (callbackRef.get() != null) {
                // On an empty queue remove() throws. The catch then falls through to a fresh load
                // for this listener.
                G.d_2 entry = (G.d_2) nativeAdQueue.remove();
                if (isAdExpired(((Long) entry.b), 1)) {
                    preloadNativeAd((NativeAdCallback) callbackRef.get());
                } else {
                    NativeAd nativeAd = (NativeAd) entry.a;
                    NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
                    if (callback == null) {
                        nativeAdQueue.add(new G.d_2(nativeAd, System.currentTimeMillis()));
                    } else {
                        callback.onAdLoaded(nativeAd);
                    }
                    // Refills the queue after the queued ad was handed out.
                    preloadNativeAd((NativeAdCallback) null);
                }
                return;
            } else {
                // Queued ads plus one for a load in flight.
                int adsCount = nativeAdQueue.size() + (nativeAdLoading.get() ? 1 : 0);
                if (adsCount >= 1) return;
            }
        } catch (Exception e) {
            // Squelch
        }
        try {
            nativeAdLoading.set(true);
            MyApplication application = MyApplication.getInstance();
            A3.f_2.a_2 builder = new A3.f_2.a_2(application, "ca-app-pub-3940256099942544/2247696110");
            builder.b(nativeAd -> deliverNativeAd(callbackRef, nativeAd))
                    .c(new A3.d_2() {
                        @Override
                        public void e(m_2 adError) {
                            // A failure reaches only a still-reachable callback, and no retry is
                            // made here.
                            NativeAdCallback callback = (NativeAdCallback) callbackRef.get();
                            if (callback != null) {
                                callback.onAdFailedToLoad(adError);
                            }
                            nativeAdLoading.set(false);
                        }
                    }
                    )
                    .a()
                    .a(new A3.g_2.a_2().g());
        } catch (Exception ignored) {
            // Squelch
        }
    }

    /**
     * Every path ends in listener.onAdFinished: false when skipped, disabled, expired, missing or
     * failing to show, true after dismissal.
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
            if (!MyApplication.adsEnabled || PreferenceUtils.getBoolean("hideAd", false)){
                if (listener != null) {
                    listener.onAdFinished(false);
                }
                return;
            }
            // When nothing is held, e is null and reading e.b throws. The catch then reports false
            // and starts a preload.
            G.d_2 e = (G.d_2) interstitialAdRef.getAndSet(null);
            if (isAdExpired(((Long) e.b), 1)) {
                preloadInterstitial();
                if (listener != null) {
                    listener.onAdFinished(false);
                }
            } else {
                M3.a_2 interstitialAd = (M3.a_2) e.a;
                if (interstitialAd != null) {


                    // Set callback for full screen
                    interstitialAd.c(new l_2() {

                        @Override
                        public void b() { // ad dismissed
                            if (listener != null) {
                                listener.onAdFinished(true);
                            }
                            preloadInterstitial();
                        }

                        @Override
                        public void c(A3.b_2 adError) {
                            // Called when ad fails to show.
                            if (listener != null) {
                                listener.onAdFinished(false);
                            }
                            interstitialAdRef.set(null);
                            preloadInterstitial();
                        }
                    });

                    // Display ad full screen
                    interstitialAd.e(activity);

                } else {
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

}
