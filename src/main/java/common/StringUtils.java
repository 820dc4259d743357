/*
 * Static wrappers that hand the null-or-empty check and the null-to-empty conversion straight to
 * Guava.
 */
package common;

import com.google.common.base.Strings;

/**
 * Null-safe string checks (Guava's Strings).
 */
public abstract class StringUtils {
    public static boolean isNullOrEmpty(String text) {
        return Strings.isNullOrEmpty(text);
    }

    public static String nullToEmpty(String text) {
        return Strings.nullToEmpty(text);
    }
}
