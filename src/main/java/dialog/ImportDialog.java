/*
 * Shows one import run driven by a fragment-scoped ImportViewModel. newInstance stores the list,
 * destination and media type, and onViewCreated hands them to the model, attaches observers and
 * asks it to start. Status changes redraw the layout and are forwarded to the host as IMPORT
 * results, while progress values fill the bar and texts. The single status button cancels while
 * running; afterwards it either opens a deletion dialog for leftover originals or closes. Because
 * this dialog is itself an ActionListener, a child dialog's RELEASED closes it too.
 */
package dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import app.importer.ImportViewModel;

import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import deletion.DeleteDialog;

import databinding.ProgressItemBinding;

import listener.ActionListener;

import dialogs.DeleteManualDialog;

import action.ActionResult;
import action.ActionType;

import model.MediaType;
import model.RestoreProgress;

/**
 * Dialog that shows one import run and its outcome. Every status change, and the final RELEASED,
 * is reported to the host as ActionType.IMPORT.
 */
public class ImportDialog extends DialogFragment implements ActionListener {

    /**
     * These three are set only by newInstance and are read once per view creation, when they are
     * passed to the model.
     */
    private MediaType mediaType;
    private String destination;
    private List items;

    /**
     * Taken from the host context in onAttach; every status and the final RELEASED go here.
     */
    private ActionListener listener;
    private ImportViewModel viewModel;
    /**
     * Set in onCreateView; every observer writes into it.
     */
    private ProgressItemBinding binding;

    /**
     * The values stay in fields only. The view model keeps whatever its first configure call
     * received and ignores later calls.
     */
    public static ImportDialog newInstance(List list, String destination, MediaType mediaType) {
        ImportDialog fragment = new ImportDialog();
        fragment.setup(list, destination, mediaType);
        return fragment;
    }

    /**
     * Plain field writes: nothing is put in the argument Bundle.
     */
    private void setup(List items, String destination, MediaType mediaType) {
        this.destination = destination;
        this.items = items;
        this.mediaType = mediaType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature must come before the dialog gets its content, so it runs before the
        // layout is inflated.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close it; only the status button or a child's
        // RELEASED does.
        setCancelable(false);
        binding = ProgressItemBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement ActionListener, or this cast throws ClassCastException.
        this.listener = ((ActionListener) context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The model is scoped to this fragment. Its configure and startImport guards mean a
        // re-created view neither replaces the list nor starts a second import.
        viewModel = new ViewModelProvider(this).get(ImportViewModel.class);
        viewModel.configure(items, destination, mediaType);

        // status redraws the whole layout, importProgress fills the name line, throttledProgress
        // the bar and counts, and message the date line.
        viewModel.status.observe(this, x -> showStatus((ActionResult) x));
        viewModel.importProgress.observe(this, x -> binding.nameText.setText((CharSequence) x));
        viewModel.throttledProgress.observe(this, x -> showProgress((RestoreProgress) x));
        viewModel.message.observe(this, x -> binding.dateText.setText((CharSequence) x));

        // This is called after the observers are attached. Only the first call per view model does
        // anything.
        viewModel.startImport();

        // statusText is the only button: "Cancel" while running, "Ok" afterwards.
        binding.statusText.setOnClickListener(this::onActionClicked);
    }

    /**
     * Every outcome except RUNNING turns the button into "Ok" and stops the bar. The listener
     * hears each status, even one the switch leaves unhandled.
     */
    private void showStatus(ActionResult action) {
        // PARTIALLY_SUCCESS and ERROR draw the same failed icon and differ only in the note text.
        switch (action) {
            case PARTIALLY_SUCCESS: {
                binding.noteText.setText("Partially Success...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_failed);
            }
            break;
            // Only this state shows the bar, the name line and the details, and labels the button
            // "Cancel".
            case RUNNING: {
                binding.noteText.setText("Hiding...");
                binding.statusText.setText("Cancel");
                binding.progressBar.show();
                binding.nameText.setVisibility(View.VISIBLE);
                binding.detailsLayout.setVisibility(View.VISIBLE);
                binding.image.setVisibility(View.GONE);
            }
            break;
            case SUCCESS: {
                binding.noteText.setText("Success...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_success);
            }
            break;
            // A cancelled run shows no icon, unlike success and failure.
            case CANCELLED: {
                binding.noteText.setText("Cancelled...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.GONE);
            }
            break;
            case ERROR: {
                binding.noteText.setText("Failed...");
                binding.statusText.setText("Ok");
                binding.nameText.setVisibility(View.INVISIBLE);
                binding.detailsLayout.setVisibility(View.GONE);
                binding.progressBar.hide();
                binding.image.setVisibility(View.VISIBLE);
                binding.image.setImageResource(R.drawable.ic_failed);
            }
            break;
        }
        if (listener != null) {
            listener.onAction(ActionType.IMPORT, action);
        }

    }

    /**
     * percent 42 with doneText "3" and totalText "10" shows "42%" and "3/10"; the false sets the
     * bar without animation.
     */
    private void showProgress(RestoreProgress progress) {
        binding.countText.setText(progress.percent + "%");
        binding.progressBar.setProgress(progress.percent, false);
        binding.priceText.setText(progress.doneText + "/" + progress.totalText);
    }

    /**
     * The button's meaning depends on the current status. While running it asks to cancel.
     * Afterwards it offers deletion of originals that are still present, or just closes.
     */
    private void onActionClicked(View view) {
        // The status is read at click time, so a click that lands just after the run ends already
        // gets the "Ok" behaviour.
        if (viewModel.status.getValue() == ActionResult.RUNNING) {
            showCancelDialog();
        } else {
            // The list is non-empty only for items that were copied but whose original could not
            // be deleted and has a media id.
            if (!viewModel.remainingUris.isEmpty()) {
                // Originals that could not be removed during the import are deleted through a dialog
                DialogFragment fragment = StorageUtils.needsSafPermission(viewModel.remainingUris) && UiUtils.isSdkVersion(Build.VERSION_CODES.KITKAT) ?
                        DeleteManualDialog.newInstance() : DeleteDialog.newInstance(viewModel.remainingUris, false);
                // Leftovers that need SAF permission on KitKat get DeleteManualDialog; in every
                // other case they are deleted as content Uris (isFilePath false) through
                // DeleteDialog. It is shown with the child fragment manager, so DeleteDialog finds
                // this dialog as its parent ActionListener and its RELEASED comes back to
                // onAction.
                fragment.show(getChildFragmentManager(), null);
            } else {
                // This is the override below, so closing with no leftovers still reports RELEASED.
                dismiss();
            }
        }
    }

    private void showCancelDialog() {
        // Confirming only raises the model's cancel flag, so the copy stops at its next check
        // rather than at once.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Confirm")
                .setMessage("Do you want to cancel operation?")
                .setPositiveButton("Yes", (dialog, which) -> onCancelConfirmed(dialog, which))
                .setNegativeButton("No", null)
                .show();
    }

    private void onCancelConfirmed(DialogInterface dialog, int w) {
        viewModel.cancel();
    }

    /**
     * A RELEASED result arriving here closes this dialog, which in turn reports its own RELEASED
     * to the host.
     */
    @Override
    public void onAction(ActionType type, ActionResult result) {
        // The action type is not checked, so a RELEASED of any type from a child closes this
        // dialog.
        if (result == ActionResult.RELEASED) {
            dismiss();
        }
    }

    /**
     * After super.dismiss(), the host is told the import is RELEASED. This happens once per call.
     */
    @Override
    public void dismiss() {
        // Both the Ok button and a child's RELEASED end here.
        super.dismiss();
        if (listener != null) {
            listener.onAction(ActionType.IMPORT, ActionResult.RELEASED);
        }
    }

}
