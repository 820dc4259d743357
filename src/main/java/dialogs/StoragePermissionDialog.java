/*
 * Non-cancelable dialog that offers two storage choices. One opens the system document-tree picker
 * at the sdcard root; the other is a primary action whose meaning depends on the forDelete
 * argument. A picked tree is accepted only if StorageUtils recognizes it as an sdcard tree URI. It
 * is then stored under the "treeUri" preference and passed to the callback. In delete mode the
 * primary button stacks an instruction dialog, which can open a further how-to dialog.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.DialogFragment;

import databinding.ButtonLabelBinding;
import databinding.ScrollButtonBinding;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import listener.StorageCallback;

public class StoragePermissionDialog extends DialogFragment {

    private boolean forDelete;
    private ActivityResultLauncher<Uri> treeLauncher;
    private StorageCallback callback;

    public StoragePermissionDialog() {
    }

    public static StoragePermissionDialog newInstance(boolean forDelete) {
        Bundle args = new Bundle();
        args.putBoolean("isForDelete", forDelete);
        StoragePermissionDialog fragment = new StoragePermissionDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The last path segment of the sdcard path becomes the root id, so "/storage/1234-ABCD" opens
     * ".../root/1234-ABCD". Any exception falls back to launching with no initial location.
     */
    private void launchTreePicker(View v) {
        try {
            String sdcardPath = StorageUtils.getSdCardPath(requireContext());
            String sdcardId = Uri.parse(sdcardPath).getLastPathSegment();
            Uri rootUri = Uri.parse("content://com.android.externalstorage.documents/root/" + sdcardId);
            treeLauncher.launch(rootUri);
        } catch (Exception e) {
            treeLauncher.launch(null);
        }
    }

    /**
     * In delete mode the dialog stays open and the manual-delete dialog is stacked on it.
     * Otherwise the callback gets onPathSelected before the dialog is dismissed.
     */
    private void onPrimaryClicked(View v) {
        if (forDelete) {
            showDeleteManualDialog();
        } else {
            if (callback != null) {
                callback.onPathSelected();
            }
            dismiss();
        }
    }

    /**
     * A rejected URI only shows a toast, and the dialog stays open so another directory can be
     * picked.
     */
    private void handleTreeUri(Uri uri) {
        if (!StorageUtils.isSdCardTreeUri(uri) || uri == null) {
            UiUtils.showToast(requireContext(),"Grant failed! Please choose root directory.");
            return;
        }

        PrefUtils.putString("treeUri", uri.toString());
        if (callback != null) {
            callback.onUriSelected(uri);
        }
    }

    /**
     * Only reports onPathSelected; the builder's default handling closes the instruction dialog
     * while this fragment stays shown.
     */
    private void onGotItClicked(DialogInterface d, int w) {
        if (callback != null) callback.onPathSelected();
    }

    private void onHowToDeleteClicked(View v) {
        showManualDeleteInstructions();
    }

    /**
     * BUTTON_NEGATIVE is the "How To Delete?" button. Setting its View
     * listener directly replaces the default click handling, so pressing it opens the instructions
     * without dismissing this dialog.
     */
    private void setHowToDeleteListener(AlertDialog dialog, DialogInterface dialogInterface) {
        Button btnHowToDelete  = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnHowToDelete.setOnClickListener(this::onHowToDeleteClicked);
    }

    /**
     * Closes only the instruction dialog passed in, not this fragment.
     */
    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void showDeleteManualDialog() {
        ScrollButtonBinding binding = ScrollButtonBinding.inflate(getLayoutInflater());
        binding.textView.setText(UiUtils.fromHtml(getString(R.string.delete_manual_info)));
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle("DELETE MANUALLY")
                .setCancelable(false)
                .setView(binding.getRoot())
                .setPositiveButton("Got it", this::onGotItClicked)
                .setNegativeButton("How To Delete?", null)
                .create();
        dialog.setOnShowListener((dialogInterface) -> setHowToDeleteListener(dialog, dialogInterface));
        // The layout's own button is another way to close the instruction dialog.
        binding.button.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    private void showManualDeleteInstructions() {
        String text = requireContext().getString(R.string.how_to_delete);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("DELETE MANUALLY")
                .setCancelable(false)
                .setMessage(UiUtils.fromHtml(text))
                .setPositiveButton("Got it", null)
                .show();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ButtonLabelBinding binding = ButtonLabelBinding.inflate(getLayoutInflater());
        binding.buttonOne.setText(forDelete ? "DELETE MANUALLY" : "USE PHONE STORAGE");
        binding.buttonTwo.setOnClickListener(this::launchTreePicker);
        binding.buttonOne.setOnClickListener(this::onPrimaryClicked);

        // The picker delivers null when it is cancelled; every result goes to handleTreeUri.
        treeLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocumentTree(), result -> handleTreeUri(result));

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(forDelete ? "Delete The Original Files" : "Write permission required")
                .setView(binding.getRoot())
                .setCancelable(false)
                .create();

        // DialogFragment applies its own cancelable flag to its dialog, so it is set false here as
        // well as on the builder.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        // The argument is read before super.onAttach. The callback is taken from the parent
        // fragment first, then from the context. If neither implements StorageCallback it stays
        // null, and every use checks for that.
        forDelete = requireArguments().getBoolean("isForDelete");
        super.onAttach(context);
        if (getParentFragment() instanceof StorageCallback) {
            callback = (StorageCallback) getParentFragment();
        } else if (context instanceof StorageCallback) {
            callback = (StorageCallback) context;
        }
    }

}
