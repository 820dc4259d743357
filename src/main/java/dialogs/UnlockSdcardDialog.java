/*
 * Shows how to unlock the sdcard, using an HTML-formatted title and subtitle from string
 * resources. The dialog cannot be cancelled, and its single Got it button calls
 * onKitkatDirSelected on the listener found in onAttach.
 */
package dialogs;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;

import databinding.ScrollText2Binding;

import calculator.utility.UiUtils;

import com.calculator.vault.R;

import listener.UnlockListener;

public class UnlockSdcardDialog extends DialogFragment {

    private UnlockListener listener;

    public static UnlockSdcardDialog newInstance () {
        return new UnlockSdcardDialog();
    }

    /**
     * With no listener, the button only closes the dialog.
     */
    private void onGotItClicked(DialogInterface d, int w) {
        if (listener != null) {
            listener.onKitkatDirSelected();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        ScrollText2Binding binding = ScrollText2Binding.inflate(LayoutInflater.from(context));
        Spanned title = UiUtils.fromHtml(context.getString(R.string.unlock_sdcard_title));
        Spanned subtitle = UiUtils.fromHtml(context.getString(R.string.unlock_sdcard_subtitle));
        binding.titleText.setText(title);
        binding.subtitleText.setText(subtitle);
        return new MaterialAlertDialogBuilder(context)
                .setView(binding.getRoot())
                .setTitle("Unlock to sdcard")
                .setCancelable(false)
                .setPositiveButton("Got it", this::onGotItClicked)
                .create();
    }

    @Override
    public void onAttach(Context context) {
        // Prefers the parent fragment over the host context. The listener stays null when neither
        // implements UnlockListener.
        if (getParentFragment() instanceof UnlockListener) {
            listener = (UnlockListener) getParentFragment();
        } else if (context instanceof UnlockListener){
            listener = (UnlockListener) context;
        }
        super.onAttach(context);
    }
}
