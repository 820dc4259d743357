/*
 * Shows a notice with a single Ok button that reports a DELETE action with result RELEASED to the
 * listener found in onAttach. Both the fragment and the built dialog are made non-cancelable, so
 * back presses and outside touches leave it open and only Ok closes it.
 */
package dialogs;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import calculator.utility.UiUtils;

import com.calculator.vault.R;

import action.ActionResult;
import action.ActionType;

import listener.ActionListener;

public class DeleteManualDialog extends DialogFragment {

    private ActionListener listener;

    public static DeleteManualDialog newInstance () {
        return new DeleteManualDialog();
    }

    /**
     * With no listener, Ok only dismisses the dialog.
     */
    private void onOkClicked(DialogInterface d, int w) {
        if (listener != null) {
            listener.onAction(
                    ActionType.DELETE, ActionResult.RELEASED);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle("DELETE MANUALLY")
                .setMessage(UiUtils.fromHtml(getString(R.string.delete_manual_message)))
                .setCancelable(false)
                .setPositiveButton("Ok", this::onOkClicked)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        // Looks at the parent fragment first, then the context, and stays null if neither matches.
        if (getParentFragment() instanceof ActionListener) {
            listener = (ActionListener) getParentFragment();
        } else if (context instanceof ActionListener){
            listener = (ActionListener) context;
        }
        super.onAttach(context);
    }
}
