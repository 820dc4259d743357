package model;

/**
 * Kind of a vault file, from its extension.
 */
public enum MediaType {
    PHOTO,
    VIDEO,
    AUDIO,
    TEXT,
    UNKNOWN
}
