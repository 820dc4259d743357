/*
 * Names the kinds of file operation a listener can be told about.
 */
package action;

/**
 * Operation reported through listener.ActionListener.
 */
public enum ActionType {
    EXPORT,
    DELETE,
    IMPORT,
    MOVE
}
