/*
 * Application entry point that sets up the app at process start and tracks live activities.
 * onCreate applies the saved night mode, runs startup initialization, registers itself for
 * activity lifecycle callbacks, listens for package broadcasts, and optionally starts face-down
 * detection. The created and destroyed callbacks keep the activities set in step with live
 * BaseActivity instances. lockActivities and the process-level CalcLockObserver rely on that set
 * to close screens or bring back the calculator.
 */
package calculator.other;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.BaseApplication;

import base.BaseActivity;

import calculator.activity.CalculatorActivity;
import calculator.activity.MainActivity;
import calculator.broadcast.SureAppReceiver;
import calculator.utility.CalcLockObserver;
import calculator.utility.PrefUtils;

import facedown.FaceDownManager;

import java.util.HashSet;

import logging.Logger;

import startup.StartupInitializer;

import com.google.common.collect.Lists;

/**
 * Main entry point of application. It keeps track of the open activities used by lockActivities().
 */
public class MyApplication extends BaseApplication implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    /**
     * Holds each BaseActivity between its onActivityCreated and onActivityDestroyed callbacks; a
     * HashSet keeps each instance once.
     */
    private final HashSet<BaseActivity> activities = new HashSet<>();

    public static MyApplication getInstance() {
        return instance;
    }

    private Activity findActivity(Class<? extends Activity> activity) {
        // Compares exact classes, so a subclass of the requested activity is not found.
        for (Activity item : activities) if (item.getClass() == activity) return item;
        return null;
    }

    /**
     * Starts CalculatorActivity from MainActivity when MainActivity is open and no CalculatorActivity is.
     */
    private void relaunchCalculatorIfNeeded() {
        Activity activityMain = findActivity(MainActivity.class);
        Activity activityCalculator = findActivity(CalculatorActivity.class);
        if (activityMain != null && activityCalculator == null) {
            Intent intent = new Intent(this, CalculatorActivity.class);
            intent.putExtra("isFromLockAgain", true);
            // Started from MainActivity rather than the application context, so no new-task flag
            // is needed; the extra tells CalculatorActivity it was opened to lock again.
            activityMain.startActivity(intent);
        }
    }

    /**
     * Locks every tracked activity.
     */
    public void lockActivities() {
        // Loops over a copy, so activities removed from the set by onActivityDestroyed while
        // screens close do not affect the loop.
        for (Activity activity : Lists.newArrayList(activities)) {
            if (activity instanceof BaseActivity) {
                // Finishes this activity and those below it in its task that share its affinity.
                ActivityCompat.finishAffinity(activity);
            }
        }
    }

    /**
     * Registers SureAppReceiver for package added, installed, removed and replaced broadcasts.
     */
    public void registerSureAppReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            // Package broadcasts carry a package: data URI, so the filter must declare this scheme
            // or none of these actions would match.
            intentFilter.addDataScheme("package");
            registerReceiver(new SureAppReceiver(), intentFilter);
        } catch (Exception e) {
            // A registration failure is logged and startup continues without the receiver.
            Logger.error(e, "SureAppReceiver error : ");
        }
    }

    public void applyNightMode(boolean isDarkMode) {
        AppCompatDelegate.setDefaultNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (activity instanceof BaseActivity) {
            activities.add((BaseActivity) activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof BaseActivity) {
            activities.remove(activity);
        }
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so anything the base class runs can already reach
        // getInstance.
        instance = this;
        super.onCreate();
        // Applied before any activity is created so the first screen already uses the saved theme.
        applyNightMode(PrefUtils.getBoolean("isNightMode", false));
        StartupInitializer.initialize(this);
        // Registered here, before any activity exists, so every BaseActivity enters the tracked
        // set.
        registerActivityLifecycleCallbacks(this);
        registerSureAppReceiver();
        if (PrefUtils.getBoolean("faceDown", false)) FaceDownManager.getInstance().start(this);
        // Observes the whole process lifecycle and hands over relaunchCalculatorIfNeeded as the
        // callback for bringing back the calculator.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new CalcLockObserver(this, this::relaunchCalculatorIfNeeded));
    }

    /**
     * The remaining lifecycle callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
}
