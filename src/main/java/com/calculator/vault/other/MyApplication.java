/*
 * Sets up the process at startup and tracks live BaseActivity instances so the app can relock or
 * close them. onCreate stores the singleton, applies the saved night mode, initializes ads,
 * registers for activity lifecycle callbacks, and hands relaunchLockScreen to a
 * BackgroundLockObserver on the process lifecycle. The activities set is filled in
 * onActivityCreated and emptied in onActivityDestroyed, and both findActivity and
 * finishBaseActivities read it.
 */
package com.calculator.vault.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.calculator.vault.activity.CalculatorActivity;
import com.calculator.vault.activity.MainActivity;
import com.calculator.vault.utility.BackgroundLockObserver;
import com.calculator.vault.utility.PreferenceUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.common.collect.Lists;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.config.RemoteConfigSettings;
import app.core.CoreApplication;

import java.util.HashSet;

import ads.AppOpenAdManager;
import app.base.BaseActivity;

public class MyApplication extends CoreApplication implements LifecycleObserver, Application.ActivityLifecycleCallbacks {


    /**
     * Static default of true, replaced in onCreate by the installer check.
     */
    public static boolean fromPlayStore = true;

    /**
     * Set at the start of onCreate, before super.onCreate runs; null until then.
     */
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Holds only BaseActivity instances between their create and destroy callbacks.
     */
    private final HashSet<BaseActivity> activities = new HashSet<>();
    public boolean lockRequired = false;

    /**
     * Matches the exact runtime class, so subclasses of the requested type are not found; returns
     * null when no match is alive.
     */
    private Activity findActivity(Class type) {
        for (BaseActivity activity : activities) {
            if (activity.getClass() == type) return activity;
        }
        return null;
    }

    /**
     * Opens the calculator lock screen, flagged with isFromLockAgain, only when MainActivity is
     * alive and no CalculatorActivity is; it starts from the MainActivity instance, not the
     * application context.
     */
    private void relaunchLockScreen() {
        Activity activity = findActivity(MainActivity.class);
        Activity activity1 = findActivity(CalculatorActivity.class);

        if (activity != null && activity1 == null) {
            Intent intent = new Intent(this, CalculatorActivity.class);
            intent.putExtra("isFromLockAgain", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Loops over a result of Lists.newArrayList rather than the set itself, which
     * onActivityDestroyed modifies.
     */
    public void finishBaseActivities() {
        for (Activity activity : Lists.newArrayList(activities)) {
            // finishAffinity closes this activity and those below it in the same task that share
            // its affinity.
            if (activity instanceof BaseActivity)
                ActivityCompat.finishAffinity(activity);
        }
    }


    public void applyNightMode(boolean isDarkModeOn) {
        AppCompatDelegate.setDefaultNightMode(isDarkModeOn ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * API 30 and up read the installer from getInstallSourceInfo, and older versions use
     * getInstallerPackageName; a null installer or any exception counts as not installed from the
     * store.
     */
    boolean isInstalledFromPlayStore() {
        try {
            PackageManager pm = getPackageManager();
            String packageName = getPackageName();
            String installer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                installer = pm.getInstallSourceInfo(packageName).getInstallingPackageName();
            } else {
                installer = pm.getInstallerPackageName(packageName);
            }
            return installer != null && installer.contains("com.android.vending");
        } catch (Exception e) {
            return false;
        }
    }


    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        applyNightMode(PreferenceUtils.getBoolean("isNightMode", false));

        // The assignment always runs; when the store check is true, the hideAd preference is never
        // read and ads are initialized either way.
        if ((fromPlayStore = isInstalledFromPlayStore()) || !PreferenceUtils.getBoolean("hideAd", false))
            MobileAds.initialize(this);

        registerActivityLifecycleCallbacks(this);
        // The lock observer is attached to the whole process lifecycle and calls
        // relaunchLockScreen back.
        BackgroundLockObserver lockObserver = new BackgroundLockObserver(this, this::relaunchLockScreen);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lockObserver);

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setConfigSettingsAsync(new RemoteConfigSettings.Builder().setFetchInterval(3600L).build());
        remoteConfig.h();

        new AppOpenAdManager(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof BaseActivity)
            activities.add((BaseActivity) activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BaseActivity)
            activities.remove(activity);
    }

    /**
     * The remaining lifecycle callbacks take no part in tracking and are left empty.
     */
    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

}
