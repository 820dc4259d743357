/*
 * Offers one shared instance whose methods clean up text with Guava's white-space matcher, either
 * trimming the ends or also collapsing inner runs.
 */
package common;

import com.google.common.base.CharMatcher;

/**
 * Normalises typed text: the white space around it is dropped.
 */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    public String transform(String text) {
        // Only the ends change: "  12 34 " becomes "12 34", and the inner space stays.
        return CharMatcher.whitespace().trimFrom(text);
    }

    /**
     * Trims the white space around text and replaces each run of white space inside it with one
     * replacement character.
     */
    public String collapse(String text, char replacement) {
        return CharMatcher.whitespace().trimAndCollapseFrom(text, replacement);
    }
}
