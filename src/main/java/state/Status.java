/*
 * The three states a view model's LiveData reports for background work.
 */
package state;

/**
 * State of a background task.
 */
public enum Status {
    LOADING, SUCCESS, ERROR
}
