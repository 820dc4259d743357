package model;

/**
 * Progress and outcome of a task. RELEASED is sent once its dialog has closed.
 */
public enum ImportState {
    RUNNING, SUCCESS, PARTIALLY_SUCCESS, CANCELLED, ERROR, RELEASED
}
