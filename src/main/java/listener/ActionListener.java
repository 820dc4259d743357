/*
 * One callback carries both the kind of operation and its outcome, so the host switches on the
 * pair.
 */
package listener;

import action.ActionResult;
import action.ActionType;

/**
 * Host of the export and delete dialogs: told how the operation goes; RELEASED comes last, when
 * the dialog closes.
 */
public interface ActionListener {
    void onAction(ActionType type, ActionResult result);
}
