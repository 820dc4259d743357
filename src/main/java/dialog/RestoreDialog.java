/*
 * Builds a two-panel chooser. The left panel targets the app directory and the right a Calculator
 * folder on the SD card, hidden when no card path is available. The selected items travel through
 * the argument Bundle and are read back when the dialog is built. They are then handed, with the
 * chosen path, to the FileActionListener found in onAttach before the dialog closes.
 */
package dialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.google.common.base.Strings;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import databinding.DualPanelBinding;

import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.FileActionListener;

/**
 * Lets the user pick the app directory or, when available, a "Calculator" folder on the SD card.
 * The selected items are passed back with the chosen path.
 */
public class RestoreDialog extends DialogFragment {

    private FileActionListener listener;
    /**
     * Read from the argument Bundle, so a dialog rebuilt by the system has them again.
     */
    private List selectedItems;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them;
     * newInstance is how items are passed.
     */
    public RestoreDialog() {
    }

    public static RestoreDialog newInstance (List  selectedItems) {
        RestoreDialog fragment = new RestoreDialog();
        fragment.setItems(selectedItems);
        return fragment;
    }

    private void setItems(List  selectedItems) {
        Bundle args = new Bundle();
        // putParcelableArrayList needs the elements to be Parcelable, and the list is copied into
        // an ArrayList before it is stored.
        args.putParcelableArrayList("items", new ArrayList<>(selectedItems));
        setArguments(args);
    }

    /**
     * Both panel handlers do the same thing with a different path: report it with the items, then
     * close. The view argument is not used.
     */
    private void onInternalClicked(String path, View v) {
        if (listener != null) {
            listener.onFileAction(path, selectedItems);
        }
        this.dismiss();
    }

    private void onSdcardClicked(String sdcardPath, View v) {
        if (listener != null) {
            listener.onFileAction(sdcardPath, selectedItems);
        }
        this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read here, before any click listener is set, so the handlers always see the list from
        // the arguments.
        selectedItems = requireArguments().getParcelableArrayList("items");
        DualPanelBinding binding = DualPanelBinding.inflate(getLayoutInflater());
        String appPath = StorageUtils.getAppDirectory();
        // The left panel's title shows the same path its click will report.
        binding.titleText.setText(appPath);

        String sdcardPath;

        // On API 30 and above the SD card option is never offered.
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.R)) {
            sdcardPath = null;
        } else {
            sdcardPath  = StorageUtils.getSdCardPath(requireContext());
        }

        // With no SD card path the right panel is hidden. Otherwise "Calculator" is appended, so
        // "/storage/ABCD-1234" becomes "/storage/ABCD-1234/Calculator".
        if (Strings.isNullOrEmpty(sdcardPath)) {
            binding.rightPanel.setVisibility(View.GONE);
        } else {
            binding.rightPanel.setVisibility(View.VISIBLE);
            sdcardPath = new File(sdcardPath,"Calculator").getPath();
        }
        // When the panel is hidden, this sets an empty or null path on a view that is not shown.
        binding.subtitleText.setText(sdcardPath);

        binding.leftPanel.setOnClickListener((v) -> onInternalClicked(appPath, v));
        // The lambda needs an effectively final copy, because sdcardPath is reassigned above.
        final String finalSdcardPath = sdcardPath;
        binding.rightPanel.setOnClickListener((v) -> onSdcardClicked(finalSdcardPath, v));

        return new MaterialAlertDialogBuilder(requireContext())
                .setView(binding.getRoot())
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked before the parent fragment, which is the reverse of the order used
        // by the other dialogs.
        if (context instanceof FileActionListener) {
            listener = (FileActionListener) context;
        } else if (getParentFragment() instanceof FileActionListener) {
            listener = (FileActionListener) getParentFragment();
        }
    }

}
