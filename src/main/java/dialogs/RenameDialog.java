package dialogs;

import model.FileItem;

import text.Sanitizer;
import text.TextUtils2;

import files.FileNames;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.binding.TextInputFormBinding;

import com.calculator.vault.utility.CommonUtils;

import java.io.File;

import listeners.RenameListener;

import ui.DialogBuilder;

/**
 * Edits only the base name of a file; the original extension is re-attached on rename. Directory
 * names are edited in full.
 */
public class RenameDialog extends DialogFragment implements TextWatcher {

    private String originalName;
    private String directory;
    private FileItem fileItem;
    private RenameListener listener;
    private TextInputFormBinding binding;
    private Button positiveButton;
    
    public static RenameDialog newInstance(String currentDir, FileItem  item) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString("currentDir", currentDir);
        dialog.H1(args);
        return dialog;
    }

    /**
     * Re-attaches the extension for files only. For example, "photo.jpg" edited to "pic" becomes
     * "pic.jpg". The listener gets the old full name and the new full name.
     */
    private void onRenameClicked(DialogInterface d, int which) {
        String ext = FileNames.getExtension(fileItem.name);
        String newName = validateName() + ((!TextUtils2.isEmpty(ext) && !fileItem.isDirectory) ? "." + ext : "");

        if (listener != null) {
            listener.onRenameRequested(
                    fileItem, directory, fileItem.name,
                    newName);
        }
        this.V1();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TextInputFormBinding.inflate(E());
        binding.textView.setText("Rename Folder");
        binding.editText.setText(originalName);
        binding.editText.setHint(originalName);
        // Puts the cursor at the end of the prefilled name.
        binding.editText.setSelection(originalName.length());

        binding.editText.addTextChangedListener(this);

        AlertDialog dialog = new DialogBuilder(B1())
                .setView(binding.getRoot())
                .setPositiveButton("Rename", this::onRenameClicked)
                .setNegativeButton("Cancel", null)
                .create();
        // Asks for the soft keyboard to be visible when the dialog opens.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.setOnShowListener((dialogInterface) -> onDialogShown(dialog, dialogInterface));
        return dialog;
    }


    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        // Starts disabled; it is enabled only after an edit that produces a new, valid name that
        // does not already exist.
        positiveButton = dialog.i(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        binding.editText.requestFocus();
    }

    /**
     * Sets the error on the input layout as a side effect. Returns null when the sanitized text is
     * empty or not a valid file name.
     */
    private String validateName() {
        Sanitizer sanitizer = Sanitizer.getInstance();
        String name = sanitizer.replace(CommonUtils.getTextOrEmpty(binding.editText),' ');

        if (name.isEmpty()) {
            binding.inputLayout.setError("Filename cannot be empty");
            return null;

        } else if (!CommonUtils.isValidFileName(name)) {
            binding.inputLayout.setError("Filename is not valid");
            return null;
        }

        return name;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = A1();
        fileItem = bundle.getParcelable("item");
        directory = bundle.getString("currentDir");

        // Requires the "item" argument, since fileItem is dereferenced here. Files show their name
        // without the extension.
        originalName = !fileItem.isDirectory ? FileNames.removeExtension(fileItem.name) : fileItem.name;
        // Throws ClassCastException if the host context does not implement RenameListener.
        listener = (RenameListener) context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Edits made before the dialog is shown are ignored.
        if (positiveButton == null || binding == null) {
            return;
        }

        String newName = validateName();
        // An unchanged name keeps Rename disabled, and so does an invalid one.
        if (newName == null || newName.equals(originalName)) {
            positiveButton.setEnabled(false);
            return;
        }

        // Checks for an existing entry using the same full name that onRenameClicked builds.
        String ext = FileNames.getExtension(fileItem.name);
        File file  = new File(directory,
                newName + ((!fileItem.isDirectory && !TextUtils2.isEmpty(ext)) ? "." + ext : ""));
        positiveButton.setEnabled(!file.exists());
        binding.inputLayout.setError(file.exists() ? "File already exist" : null);
    }
}
