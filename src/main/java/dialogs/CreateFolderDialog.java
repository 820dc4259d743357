/*
 * Asks for a new folder name and passes it to the host context, which must implement
 * FolderCreateListener. Every keystroke runs validateFolderName, shows its message on the input
 * layout, and enables Ok only when there is no error. Ok sanitizes the text again with
 * sanitizeName before calling onCreateFolder. After the dialog is shown, the field is focused and
 * the keyboard is opened one second later.
 */
package dialogs;

import common.CryptoHelper;
import com.google.common.base.Strings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import databinding.TextInputFormBinding;

import calculator.utility.UiUtils;

import java.io.File;

import callbacks.FolderCreateListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class CreateFolderDialog extends DialogFragment implements TextWatcher {

    private TextInputFormBinding binding;
    private String currentDir;
    private FolderCreateListener listener;
    private Button positiveButton;

    public static CreateFolderDialog newInstance(String currentDir) {
        Bundle args = new Bundle();
        args.putString("currentDir", currentDir);
        CreateFolderDialog fragment = new CreateFolderDialog();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns an error message, or null when the name passes. The checks run in order, so the
     * first failing rule picks the message, and any exception from them yields the generic
     * message. The 25-character limit is measured after collapse.
     */
    private String validateFolderName(String folderName) {
        try {
            CryptoHelper sanitizer = CryptoHelper.getInstance();
            folderName = sanitizer.collapse(folderName,' ');
            if (Strings.isNullOrEmpty(folderName)) {
                return "Folder name cannot be empty";
            }

            if (!UiUtils.isValidFileName(folderName)) {
                return "Spacial characters are not allowed";
            }

            if(folderName.length() > 25) {
                return "Maximum 25 characters allowed.";
            }

            // Resolved against currentDir, so an existing file with that name blocks it just as a
            // folder would.
            File file = new File(currentDir, folderName);
            if (file.exists()) {
                return "folder already exist";
            }

        } catch (Exception e) {
            return "File name is not valid";
        }
        return null;
    }

    private void onOkClicked(DialogInterface dialogInterface, int id) {
        String name = UiUtils.getText(binding.editText);
        name = sanitizeName(name);
        // Ok is enabled only when validateFolderName found no error, so the length and existence
        // checks are not repeated here.
        if (name != null && UiUtils.isValidFileName(name) && listener != null) {
            listener.onCreateFolder(currentDir, name);
            return;
        }
        binding.inputLayout.setError("Please enter valid folder name");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TextInputFormBinding.inflate(getLayoutInflater());
        binding.editText.addTextChangedListener(this);
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(requireContext())
                .setPositiveButton("Ok", this::onOkClicked)
                .setNegativeButton("Cancel", null)
                .setView(binding.getRoot())
                .create();

        alertDialog.setOnShowListener((dialogInterface) -> onDialogShown(alertDialog, dialogInterface));
        return alertDialog;
    }

    private void onDialogShown(AlertDialog alertDialog, DialogInterface dialogInterface) {
        positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        binding.editText.requestFocus();
        // The Handler binds to the calling thread's looper, and showKeyboard runs once, one second
        // after the dialog appears.
        new Handler().postDelayed(this::showKeyboard, 1000);
    }

    private void showKeyboard() {
        // The view's own context: the dialog may be closed, and the fragment detached, by now.
        UiUtils.showKeyboard(binding.editText.getContext(), binding.editText);
    }

    @Override
    public void onAttach(Context context) {
        // This throws ClassCastException if the host context does not implement
        // FolderCreateListener.
        listener = (FolderCreateListener) context;
        currentDir = requireArguments().getString("currentDir");
        super.onAttach(context);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Returns null for null, empty or invalid text, and otherwise the collapsed string.
     */
    public String sanitizeName(String str) {
        if (Strings.isNullOrEmpty(str)) {
            return null;
        }
        CryptoHelper sanitizer = CryptoHelper.getInstance();
        str = sanitizer.collapse(str,' ');
        if(!UiUtils.isValidFileName(str)) {
            return null;
        }
        return str;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (binding == null) {
            return;
        }
        // Validation runs here rather than in afterTextChanged. Before the dialog is shown
        // positiveButton is null, so only the error text is updated.
        String error = validateFolderName(s.toString());
        binding.inputLayout.setError(error);
        if (positiveButton != null) {
            positiveButton.setEnabled(error == null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
