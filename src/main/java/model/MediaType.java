/*
 * Five kinds, passed between screens by name under one Intent extra key. putInto writes name(),
 * and fromIntent matches it back.
 */
package model;

import android.content.Intent;

/**
 * Kind of a vault file, from its extension. A screen hands the type on to the next one as an
 * Intent extra.
 */
public enum MediaType {
    PHOTO,
    VIDEO,
    AUDIO,
    TEXT,
    UNKNOWN;

    private static final String EXTRA = "mediaType";

    /**
     * An Intent without the extra, or with an unknown name in it, gives UNKNOWN.
     */
    public static MediaType fromIntent(Intent intent) {
        String name = intent.getStringExtra(EXTRA);
        for (MediaType type : values()) {
            // Matched by name() rather than valueOf, so a missing or unknown string gives UNKNOWN
            // instead of an exception.
            if (type.name().equals(name)) return type;
        }
        return UNKNOWN;
    }

    public void putInto(Intent intent) {
        intent.putExtra(EXTRA, name());
    }
}
