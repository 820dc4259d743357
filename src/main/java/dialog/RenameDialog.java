/*
 * Renames a file or folder through a text-input dialog. The item and its directory arrive as
 * fragment arguments and are read in onAttach. For files, only the name without its extension is
 * shown for editing. Each edit re-runs validateName and checks whether the final path already
 * exists, and Rename is enabled only for a valid, changed, unused name. On Rename the old
 * extension is added back for files, and the host context is asked to rename the item before the
 * dialog dismisses.
 */
package dialog;

import model.VaultFile;

import common.CryptoHelper;
import com.google.common.base.Strings;

import com.google.common.io.Files;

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

import databinding.TextInputFormBinding;

import calculator.utility.UiUtils;

import java.io.File;

import listener.FileMenuListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class RenameDialog extends DialogFragment implements TextWatcher {

    /**
     * This is the editable name: the base name for files (for "report.pdf" it is "report") and the
     * full name for folders. It is also compared against the typed text to keep Rename off while
     * the name is unchanged.
     */
    private String originalName;
    private String directory;
    private VaultFile fileItem;
    private FileMenuListener listener;
    private TextInputFormBinding binding;
    /**
     * This is only set once the dialog is shown. Until then it is null, which is why
     * afterTextChanged returns early.
     */
    private Button positiveButton;
    
    public static RenameDialog newInstance(String currentDir, VaultFile  item) {
        RenameDialog dialog = new RenameDialog();
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putString("currentDir", currentDir);
        dialog.setArguments(args);
        return dialog;
    }

    private void onRenameClicked(DialogInterface d, int which) {
        String ext = Files.getFileExtension(fileItem.name);
        // Renaming "report.pdf" to "notes" gives "notes.pdf". Folders and files without an
        // extension get no suffix. validateName also runs the collapse step and may set an error
        // on the input layout.
        String newName = validateName() + ((!Strings.isNullOrEmpty(ext) && !fileItem.isFolder) ? "." + ext : "");

        if (listener != null) {
            listener.renameFile(
                    fileItem, directory, fileItem.name,
                    newName);
        }
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        binding = TextInputFormBinding.inflate(getLayoutInflater());
        binding.editText.setText(originalName);
        binding.editText.setHint(originalName);
        // Places the cursor after the pre-filled name.
        binding.editText.setSelection(originalName.length());

        binding.editText.addTextChangedListener(this);

        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(fileItem.isFolder ? "Rename Folder" : "Rename File")
                .setView(binding.getRoot())
                .setPositiveButton("Rename", this::onRenameClicked)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The positive button only exists after show, so it is looked up and disabled in the show
        // listener.
        dialog.setOnShowListener((dialogInterface) -> onDialogShown(dialog, dialogInterface));
        return dialog;
    }


    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // It starts disabled because the pre-filled text equals originalName, which
        // afterTextChanged would also reject.
        positiveButton.setEnabled(false);
        binding.editText.requestFocus();
    }

    /**
     * Returns the collapsed name, or null after setting an error message for an empty or invalid
     * name. It never clears an earlier error itself; afterTextChanged does that, but only when the
     * existence check runs.
     */
    private String validateName() {
        CryptoHelper sanitizer = CryptoHelper.getInstance();
        String name = sanitizer.collapse(UiUtils.getText(binding.editText),' ');

        if (name.isEmpty()) {
            binding.inputLayout.setError("Filename cannot be empty");
            return null;

        } else if (!UiUtils.isValidFileName(name)) {
            binding.inputLayout.setError("Filename is not valid");
            return null;
        }

        return name;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = requireArguments();
        fileItem = bundle.getParcelable("item");
        directory = bundle.getString("currentDir");

        // getNameWithoutExtension cuts at the last dot, so "a.tar.gz" is shown as "a.tar" and
        // keeps "gz" as its extension.
        originalName = !fileItem.isFolder ? Files.getNameWithoutExtension(fileItem.name) : fileItem.name;
        // Throws ClassCastException if the host context does not implement FileMenuListener.
        listener = (FileMenuListener) context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (positiveButton == null || binding == null) {
            return;
        }

        String newName = validateName();
        // An unchanged name turns Rename off but leaves any error already on the input layout.
        if (newName == null || newName.equals(originalName)) {
            positiveButton.setEnabled(false);
            return;
        }

        String ext = Files.getFileExtension(fileItem.name);
        File file  = new File(directory,
                newName + ((!fileItem.isFolder && !Strings.isNullOrEmpty(ext)) ? "." + ext : ""));
        // Builds the same final name as onRenameClicked and refuses it if anything exists at that
        // path, whether a file or a folder.
        positiveButton.setEnabled(!file.exists());
        binding.inputLayout.setError(file.exists() ? "File already exist" : null);
    }
}
