/*
 * Wraps the application's default SharedPreferences in static helpers: typed getters and putters,
 * a read-then-write toggle, a counter, batch removal and a listener tied to a lifecycle. Writes
 * use apply, so in-memory values change at once and reach disk later. A get right after a put
 * already sees the new value.
 */
package calculator.utility;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LifecycleOwner;

import app.BaseApplication;

import calculator.other.LeakHelper;

/**
 * The preferences are those of the running application, so the application instance must exist
 * before first use.
 */
public abstract class PrefUtils {
    /**
     * The preferences are fetched again on every call instead of being held in a field.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    /**
     * Returns the previous value and writes only when it differs from newValue.
     */
    public static boolean getAndSetBoolean(String key, boolean defaultValue, boolean newValue) {
        // For example, with false stored and newValue true, the call returns false and stores
        // true, so a second identical call returns true.
        boolean oldValue = getBoolean(key, defaultValue);
        if (oldValue != newValue) {
            putBoolean(key, newValue);
        }

        return oldValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * A missing key starts from defaultValue, e.g. with default 0 the first call stores and
     * returns 1. The read and the asynchronous apply are not one atomic step.
     */
    public static int incrementInt(String key, int defaultValue) {
        int newValue = getInt(key, defaultValue) + 1;
        putInt(key, newValue);
        return newValue;
    }

    private static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * The listener is unregistered automatically when the owner is destroyed.
     */
    public static void registerListener(LifecycleOwner lifecycleOwner, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
        // Unregistering on destroy stops the preferences from calling a listener whose owner is
        // gone.
        LeakHelper.runOnDestroy(lifecycleOwner, () -> {
            unregisterListener(listener);
        });
    }

    /**
     * Removes the keys from the given preferences, or from the app's when it is null.
     */
    public static void remove(SharedPreferences preferences, String... keys) {
        // All removals share one editor and one apply. With no keys, an empty edit is applied.
        SharedPreferences.Editor editor = (preferences == null ? prefs() : preferences).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
