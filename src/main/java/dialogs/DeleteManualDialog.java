package dialogs;

import ui.DialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.calculator.vault.utility.CommonUtils;

import values.StringRes;

import actions.ActionResult;
import actions.ActionType;

import listeners.ActionListener;

/**
 * Non-cancelable notice. Its only button reports DELETE with RELEASED to the listener.
 */
public class DeleteManualDialog extends DialogFragment {

    private ActionListener listener;

    public static DeleteManualDialog newInstance () {
        return new DeleteManualDialog();
    }

    /**
     * Without a listener, Ok just closes the dialog and reports nothing.
     */
    private void onOkClicked(DialogInterface d, int w) {
        if (listener != null) {
            listener.onAction(
                    ActionType.DELETE, ActionResult.RELEASED);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        e2(false);
        return new DialogBuilder(B1())
                .setTitle("DELETE MANUALLY")
                .setMessage(CommonUtils.fromHtml(W(StringRes.deleteManualMessage)))
                .setCancelable(false)
                .setPositiveButton("Ok", this::onOkClicked)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        // Looks at I() first, then the context, and stays null if neither matches.
        if (I() instanceof ActionListener) {
            listener = (ActionListener) I();
        } else if (context instanceof ActionListener){
            listener = (ActionListener) context;
        }
        super.onAttach(context);
    }
}
