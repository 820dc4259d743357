/*
 * Runs a restore of the given files into a folder and shows its progress, driven by a
 * fragment-scoped RestoreViewModel. onViewCreated reads the path and files from the arguments,
 * hands them to the model and attaches observers. It then either starts the restore or first shows
 * a storage dialog, and the StorageCallback and UnlockListener methods start it once that dialog
 * returns a choice. Every state is drawn by updateUiForState and reported to the parent or host as
 * EXPORT, and closing adds RELEASED. The status button asks to cancel while running and closes
 * otherwise.
 */
package export;

import model.RestoreProgress;

import com.google.common.base.Strings;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.restore.RestoreViewModel;

import databinding.ProgressItemBinding;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import dialogs.StoragePermissionDialog;
import dialogs.UnlockSdcardDialog;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import listener.ActionListener;
import listener.StorageCallback;
import listener.UnlockListener;

import action.ActionResult;
import action.ActionType;

public class ExportDialog extends DialogFragment implements StorageCallback, UnlockListener {

    /**
     * Copied from the arguments in onViewCreated and passed to the model's init.
     */
    private List files;
    private RestoreViewModel viewModel;
    private ProgressItemBinding binding;
    /**
     * Receives every EXPORT state and the final RELEASED; it may stay null.
     */
    private ActionListener callback;
    /**
     * The target folder: first from the arguments, later replaced by onPathSelected or
     * onKitkatDirSelected.
     */
    private String folderPath;

    // True when the target is not on the SD card, or a usable tree URI is stored for it.
    private boolean canWriteToTarget() {
        // An SD-card path with no stored "treeUri" gives false, which leads to
        // StoragePermissionDialog; a path elsewhere gives true without any check.
        if (StorageUtils.isSdCardPath(folderPath)) {
            String uri = PrefUtils.getString("treeUri", null);
            if (Strings.isNullOrEmpty(uri)) return false;
            return StorageUtils.canWriteToUri(Uri.parse(uri));
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature has to be requested before content is added, so this stays first.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches cannot close the dialog; only the status button does.
        setCancelable(false);
        binding = ProgressItemBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        // The parent fragment is checked before the context, so it wins when both implement
        // ActionListener.
        final Fragment parent = getParentFragment();
        if (parent instanceof ActionListener) {
            callback = ((ActionListener) parent);
        } else if (context instanceof ActionListener) {
            callback = ((ActionListener) context);
        }
        super.onAttach(context);
    }

    private void updateUiForState(ActionResult state) {
        // SUCCESS, PARTIALLY_SUCCESS and ERROR all stop the bar and hide the details; only the
        // icon and note differ.
        switch (state) {
            case SUCCESS:
                binding.noteText.setText("Success...");
                binding.statusText.setText("Ok");
                binding.progressBar.hide();
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_success);
                break;
            case PARTIALLY_SUCCESS:
                binding.noteText.setText("Partially Success...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_failed);
                break;
            // A cancelled restore hides the icon instead of showing one.
            case CANCELLED:
                binding.noteText.setText("Cancelled...");
                binding.statusText.setText("Ok");
                binding.progressBar.hide();
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.image.setVisibility(View.GONE);
                break;
            // Only this state shows the bar, the name and details lines, and the "Cancel" label.
            case RUNNING:
                binding.noteText.setText("Restoring...");
                binding.statusText.setText("Cancel");
                binding.progressBar.show();
                binding.nameText.setVisibility(View.VISIBLE);
                binding.detailsLayout.setVisibility(View.VISIBLE);
                binding.image.setVisibility(View.GONE);
                break;
            case ERROR:
                binding.noteText.setText("Failed...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_failed);
                break;
        }
        // Every state, RUNNING included, is reported as EXPORT; no listener means nothing is
        // reported.
        if (callback != null) {
            callback.onAction(ActionType.EXPORT, state);
        }
    }

    private void updateProgress(RestoreProgress progress) {
        // "%%" prints a literal percent sign, so 42 shows as "42%".
        binding.countText.setText(String.format("%s%%", progress.percent));
        binding.progressBar.setProgress(progress.percent, false);
        // Both texts come from the ViewModel, for example "1.2MB/3.5MB".
        binding.priceText.setText(String.format("%s/%s", progress.doneText, progress.totalText));
    }

    private void onCancelClicked(View view) {
        // While running, the status button reads "Cancel" and asks for confirmation; in any other
        // state it reads "Ok" and closes.
        if (viewModel.state.getValue() == ActionResult.RUNNING) {
            showCancelDialog();
        } else {
            dismiss();
        }
    }

    private void onConfirmCancel(DialogInterface dialog, int which) {
        // This only sets a flag; the copy loop stops at its next check and the state then becomes
        // CANCELLED.
        viewModel.cancel();
    }

    private void showCancelDialog() {
        // Yes raises the model's cancel flag through onConfirmCancel; No passes a null listener,
        // which only closes the confirmation.
        new MaterialAlertDialogBuilder(requireContext()).setTitle("Confirm").setMessage("Are you want to cancel operation?").setPositiveButton("Yes", this::onConfirmCancel).setNegativeButton("No", null).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so the same model and its running work survive a re-created
        // view.
        viewModel = new ViewModelProvider(this).get(RestoreViewModel.class);
        // requireArguments throws if the dialog was created without newInstance.
        folderPath = requireArguments().getString("path");
        files = requireArguments().getParcelableArrayList("files");
        // init only takes effect on its first call for this ViewModel, so later calls keep the
        // first path and list.
        viewModel.init(folderPath, files);
        // state drives the layout and the reports, restoreProgress fills the name line, progress
        // the bar and counts, and message the date line.
        viewModel.state.observe(this, value -> updateUiForState((ActionResult) value));
        viewModel.restoreProgress.observe(this, value -> binding.nameText.setText((CharSequence) value));
        viewModel.progress.observe(this, value -> updateProgress((RestoreProgress) value));
        viewModel.message.observe(this, value -> binding.dateText.setText((CharSequence) value));
        // When the check passes, an SD-card target on the version isSdkVersion(KITKAT) reports
        // still goes through UnlockSdcardDialog. Otherwise restore starts at once. When the check
        // fails, StoragePermissionDialog is shown. In both dialog branches restore is not started
        // here.
        if (canWriteToTarget()) {
            if (UiUtils.isSdkVersion(Build.VERSION_CODES.KITKAT) && StorageUtils.isSdCardPath(folderPath)) {
                // Shown with the child fragment manager; the restore then starts only when one of
                // the StorageCallback or UnlockListener methods below is called.
                UnlockSdcardDialog.newInstance().show(getChildFragmentManager(), null);
            } else {
                // A target off the SD card, or an SD-card target with a usable tree on other
                // versions, starts right away.
                viewModel.startRestore();
            }
        } else {
            StoragePermissionDialog.newInstance(false).show(getChildFragmentManager(), null);
        }
        // statusText serves as both the Cancel and the Ok button.
        binding.statusText.setOnClickListener(this::onCancelClicked);
    }

    @Override
    public void dismiss() {
        // Closing always reports RELEASED after the final state.
        super.dismiss();
        if (callback != null) {
            callback.onAction(ActionType.EXPORT, ActionResult.RELEASED);
        }
    }

    @Override
    public void onPathSelected() {
        // The target becomes the app directory, and the fragment's copy is kept in step with the
        // ViewModel's.
        folderPath = viewModel.resolveDirectory();
        viewModel.startRestore();
    }

    @Override
    public void onKitkatDirSelected() {
        // folderPath is assigned inside the log call, then handed to the ViewModel before the
        // start.
        Timber.i("Kitkat sdcard android dir : %s", folderPath = StorageUtils.findSdCardFolder(requireContext()));
        viewModel.setDirectory(folderPath);
        viewModel.startRestore();
    }

    @Override
    public void onUriSelected(Uri uri) {
        // The uri is not passed on; restoreFiles rereads "treeUri" from preferences.
        viewModel.startRestore();
    }

    /**
     * The path and list go into the arguments Bundle, so the list elements must be Parcelable.
     */
    public static ExportDialog newInstance(String path, List list) {
        final ExportDialog frag = new ExportDialog();
        frag.initArguments(path, list);
        return frag;
    }

    private void initArguments(String dirPath, List items) {
        // Kept in the argument Bundle, so a dialog rebuilt by the system has them again.
        Bundle args = new Bundle();
        args.putString("path", dirPath);
        // The list is copied into an ArrayList, as putParcelableArrayList requires.
        args.putParcelableArrayList("files", new ArrayList<>(items));
        setArguments(args);
    }
}
