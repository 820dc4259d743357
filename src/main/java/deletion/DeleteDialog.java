/*
 * Runs deleteAll once on an io thread as soon as the fragment is created, while a progress dialog
 * the user cannot cancel is shown. The failure count comes back on the main thread to onDeleted.
 * onDeleted reports DELETE to the listener found in onAttach and then closes the dialog, and that
 * close triggers the RELEASED report from onDismiss. The running task is disposed when the
 * fragment is destroyed.
 */
package deletion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import action.ActionResult;
import action.ActionType;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.io.Files;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import listener.ActionListener;

import rx.RxUtils;

/**
 * Deletes the given items behind a progress dialog: file paths (folders with what is in them), or
 * content Uris when isFilePath is false. The host's ActionListener gets DELETE with SUCCESS or
 * ERROR when the work is done, and RELEASED when the dialog closes.
 */
public class DeleteDialog extends DialogFragment {
    private ActionListener listener;
    private Disposable deleteTask;

    public static DeleteDialog newInstance(List<String> items, boolean isFilePath) {
        Bundle args = new Bundle();
        // The list is copied into the argument Bundle, so a dialog rebuilt by the system gets its
        // items back.
        args.putStringArrayList("items", new ArrayList<>(items));
        args.putBoolean("isFilePath", isFilePath);
        DeleteDialog fragment = new DeleteDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A parent fragment that is a listener wins over the host context.
        if (getParentFragment() instanceof ActionListener) {
            listener = (ActionListener) getParentFragment();
        } else if (context instanceof ActionListener) {
            listener = (ActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        final List<String> items = requireArguments().getStringArrayList("items");
        final boolean isFilePath = requireArguments().getBoolean("isFilePath");
        // The application context is captured so the background work keeps no reference to the
        // Activity.
        final Context context = requireContext().getApplicationContext();
        // An error counts every item as failed, so it is reported as ERROR whenever the list is
        // not empty.
        deleteTask = Single.fromCallable(() -> deleteAll(context, items, isFilePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDeleted, error -> onDeleted(items.size()));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Deleting...")
                .setView(new ProgressBar(requireContext()))
                .create();
    }

    /**
     * Returns how many items could not be deleted.
     */
    private static int deleteAll(Context context, List<String> items, boolean isFilePath) {
        int failed = 0;
        for (String item : items) {
            boolean deleted;
            if (isFilePath) {
                deleted = true;
                // Post-order visits a folder's contents before the folder, so each folder is
                // already empty when its own delete runs. The &= keeps deleting after a failure
                // but leaves the item counted as failed.
                for (File file : Files.fileTraverser().depthFirstPostOrder(new File(item))) {
                    deleted &= file.delete();
                }
            } else {
                // A content Uri counts as deleted when the provider reports at least one removed
                // row.
                deleted = context.getContentResolver().delete(Uri.parse(item), null, null) > 0;
            }
            if (!deleted) failed++;
        }
        return failed;
    }

    private void onDeleted(int failed) {
        if (listener != null) {
            listener.onAction(ActionType.DELETE, failed == 0 ? ActionResult.SUCCESS : ActionResult.ERROR);
        }
        // dismissAllowingStateLoss lets the result close the dialog even if the host has already
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onAction(ActionType.DELETE, ActionResult.RELEASED);
        }
    }

    @Override
    public void onDestroy() {
        RxUtils.dispose(deleteTask);
        super.onDestroy();
    }
}
