/*
 * MediaFileViewModel moves LOADING to SUCCESS or ERROR and never back.
 */
package model;

/**
 * State of a list that loads in the background.
 */
public enum LoadState {
    LOADING,
    SUCCESS,
    ERROR
}
