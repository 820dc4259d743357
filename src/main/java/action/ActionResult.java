/*
 * Names the states an operation can report, one constant per state.
 */
package action;

/**
 * State of an operation reported through listener.ActionListener.
 */
public enum ActionResult {
    RUNNING,
    SUCCESS,
    PARTIALLY_SUCCESS,
    CANCELLED,
    ERROR,
    RELEASED
}
