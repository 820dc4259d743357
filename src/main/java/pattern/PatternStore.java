/*
 * Saves and reads the lock pattern string in the preferences under one fixed key, so the pattern
 * persists across restarts.
 */
package pattern;

import calculator.utility.PrefUtils;

/**
 * The app-lock pattern, as PatternLockUtils.patternToString gives it (e.g. "0124"), kept in the
 * preferences under "pattern".
 */
public abstract class PatternStore {
    private static final String KEY = "pattern";

    public static void savePattern(String pattern) {
        PrefUtils.putString(KEY, pattern);
    }

    /**
     * Null while no pattern has been set.
     */
    public static String getPattern() {
        return PrefUtils.getString(KEY, null);
    }
}
