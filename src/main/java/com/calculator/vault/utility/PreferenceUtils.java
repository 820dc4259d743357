package com.calculator.vault.utility;

import helpers.DialogHelper;

import android.content.SharedPreferences;

import androidx.lifecycle.n_2;

import com.calculator.vault.other.MyApplication;

import settings.DefaultPreferences;

/**
 * The preferences are obtained when the class loads, so the application instance must exist before
 * first use.
 */
public abstract class PreferenceUtils {
    private static final SharedPreferences prefs;

    static {
        prefs = DefaultPreferences.get(MyApplication.getInstance());
    }

    /**
     * Returns the previous value and writes only when it differs from newValue.
     */
    public static boolean getAndSetBoolean(String key, boolean defaultValue, boolean newValue) {
        boolean oldValue = getBoolean(key, defaultValue);
        if (oldValue != newValue) {
            putBoolean2(key, newValue);
        }

        return oldValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * A missing key starts from defaultValue, e.g. with default 0 the first call stores and
     * returns 1. The read and the asynchronous apply are not one atomic step.
     */
    public static int incrementInt(String key, int defaultValue) {
        int newValue = getInt(key, defaultValue) + 1;
        putInt2(key, newValue);
        return newValue;
    }

    private static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * The listener is unregistered automatically when the owner is destroyed.
     */
    public static void registerListener(n_2 lifecycleOwner, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
        DialogHelper.runOnDestroy(lifecycleOwner, () -> {
            unregisterListener(listener);
        });
    }
}
