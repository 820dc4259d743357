package model;

/**
 * The task an ImportListener hears about.
 */
public enum ImportTask {
    IMPORT, DELETE
}
