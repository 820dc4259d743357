package dialogs;

import ui.DialogBuilder;

import text.TextUtils2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.binding.DualPanelBinding;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.StorageUtils;

import java.io.File;
import java.util.List;

import listeners.SelectionListener;

/**
 * Lets the user pick the app directory or, when available, a "Calculator" folder on the SD card.
 * The selected items are passed back with the chosen path.
 */
public class StoragePathDialog extends DialogFragment {

    private SelectionListener listener;
    /**
     * Held only in this field, not in the argument Bundle. An instance made through the no-arg
     * constructor has null here.
     */
    private List selectedItems;

    public StoragePathDialog() {
    }

    public static StoragePathDialog newInstance (List  selectedItems) {
        StoragePathDialog fragment = new StoragePathDialog();
        fragment.setItems(selectedItems);
        return fragment;
    }

    private void setItems(List  selectedItems) {
        this.selectedItems = selectedItems;
    }

    private void onInternalClicked(String path, View v) {
        if (listener != null) {
            listener.onSelected(path, selectedItems);
        }
        this.V1();
    }

    private void onSdcardClicked(String sdcardPath, View v) {
        if (listener != null) {
            listener.onSelected(sdcardPath, selectedItems);
        }
        this.V1();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DualPanelBinding binding = DualPanelBinding.inflate(E());
        String appPath = StorageUtils.getAppDirectory();
        binding.titleText.setText(appPath);

        String sdcardPath;

        // On API 30 and above the SD card option is never offered.
        if (CommonUtils.isSdkAtLeast(30)) {
            sdcardPath = null;
        } else {
            sdcardPath  = StorageUtils.getSdCardPath(B1());
        }

        // With no SD card path the right panel is hidden. Otherwise "Calculator" is appended, so
        // "/storage/ABCD-1234" becomes "/storage/ABCD-1234/Calculator".
        if (TextUtils2.isEmpty(sdcardPath)) {
            binding.rightPanel.setVisibility(View.GONE);
        } else {
            binding.rightPanel.setVisibility(View.VISIBLE);
            sdcardPath = new File(sdcardPath,"Calculator").getPath();
        }
        binding.subtitleText.setText(sdcardPath);

        binding.leftPanel.setOnClickListener((v) -> onInternalClicked(appPath, v));
        // The lambda needs an effectively final copy, because sdcardPath is reassigned above.
        final String finalSdcardPath = sdcardPath;
        binding.rightPanel.setOnClickListener((v) -> onSdcardClicked(finalSdcardPath, v));

        return new DialogBuilder(B1())
                .setView(binding.getRoot())
                .create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is checked before I(), which is the reverse of the order used by the other
        // dialogs.
        if (context instanceof SelectionListener) {
            listener = (SelectionListener) context;
        } else if (I() instanceof SelectionListener) {
            listener = (SelectionListener) I();
        }
    }

}
