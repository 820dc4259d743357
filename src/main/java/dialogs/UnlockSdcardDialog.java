package dialogs;

import ui.DialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import app.binding.ScrollTextBinding2;

import com.calculator.vault.utility.CommonUtils;

import values.StringRes;

import listeners.UnlockListener;

/**
 * Shows the SD card unlock instructions. It can only be closed with "Got it", which notifies the
 * listener.
 */
public class UnlockSdcardDialog extends DialogFragment {

    private UnlockListener listener;

    public static UnlockSdcardDialog newInstance () {
        return new UnlockSdcardDialog();
    }

    /**
     * If no host implements UnlockListener, the click only closes the dialog.
     */
    private void onGotItClicked(DialogInterface d, int w) {
        if (listener != null) {
            listener.onUnlockConfirmed();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = B1();
        ScrollTextBinding2 binding = ScrollTextBinding2.inflate(LayoutInflater.from(context));
        Spanned instruction = CommonUtils.fromHtml(context.getString(StringRes.unlockSdcardTitle));
        Spanned instruction2 = CommonUtils.fromHtml(context.getString(StringRes.unlockSdcardSubtitle));
        binding.titleText.setText(instruction);
        binding.subtitleText.setText(instruction2);
        return new DialogBuilder(context)
                .setView(binding.getRoot())
                .setTitle("Unlock to sdcard")
                .setCancelable(false)
                .setPositiveButton("Got it", this::onGotItClicked)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        // Prefers I() over the host context. The listener stays null when neither implements
        // UnlockListener.
        if (I() instanceof UnlockListener) {
            listener = (UnlockListener) I();
        } else if (context instanceof UnlockListener){
            listener = (UnlockListener) context;
        }
        super.onAttach(context);
    }
}
