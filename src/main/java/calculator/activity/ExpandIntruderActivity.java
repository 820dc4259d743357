/*
 * Shows one intruder photo in a zoomable image view. The photo's file path, capture time and app
 * name come from the launching intent. The toolbar menu offers delete and save, and each opens a
 * confirmation dialog whose positive button runs the matching action. Saving copies the file into
 * the vault directory under the same name and refreshes the locker state. Deleting removes the
 * database row and the file, then finishes with RESULT_OK.
 */
package calculator.activity;

import base.BaseActivity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import calculator.other.LeakHelper;
import calculator.utility.DialogUtils;
import calculator.utility.StorageUtils;
import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;
import com.calculator.vault.R;

import database.DatabaseHelper;

import databinding.ActivityExpandIntruderBinding;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import locker.LockerState;

import io.StreamUtils;

import org.apache.commons.io.FileUtils;

public class ExpandIntruderActivity
        extends
            BaseActivity
        implements
        Toolbar.OnMenuItemClickListener
{
    // path of selected file
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivityExpandIntruderBinding binding = ActivityExpandIntruderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Toolbar actions
        binding.toolbar.setNavigationOnClickListener(this::onBackClick);
        binding.toolbar.setOnMenuItemClickListener(this);

        // Get data from intent
        final String time =
                getIntent().getStringExtra("time");
        final String appName =
                getIntent().getStringExtra("appName");
        // Kept in a field because both menu actions read it later; getStringExtra gives null when
        // the "path" extra is absent.
        imagePath =
                getIntent().getStringExtra("path");

        // Populate UI
        binding.tvTime.setText(time);
        // A missing "appName" extra is formatted by %s as the text "null".
        binding.tvMessage.setText(String.format("This person tried to unlock app %s security.", appName));

        // Zoom behavior
        binding.ivIntruder.getController().getSettings().setZoomEnabled(true);

        // Load image
        Glide.with(this).load(imagePath).into(binding.ivIntruder);
    }

    // ===== ACTION METHODS =====

    private void onBackClick(final View mV)
    {
         onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        final String title, description, positive;
        final DialogInterface.OnClickListener action;

        // Both actions share one dialog path, and this branch only picks the texts and the
        // listener to use.
        if (item.getItemId() == R.id.action_delete)
        {
            title = "Delete";
            description = "Delete this intruder picture?";
            positive = "DELETE";
            action = this::onDeleteConfirmed;
        }
        else if (item.getItemId() == R.id.action_save)
        {
            title = "Lock Selfie";
            description = "Save this intruder picture in your vault albums?";
            positive = "SAVE";
            action = this::onSaveConfirmed;
        }
        else
        {
            // Other menu items are reported as handled but do nothing.
            return true;
        }

        // Confirmation dialog
        LeakHelper.dismissDialogOnDestroy(this, DialogUtils.createConfirmDialog(this, title, description)
                .setPositiveButton(positive, action).setNegativeButton(
                        "CANCEL", null)
                .show());

        return true;
    }

    /**
     * The dialog and the button index are not used; the listener only triggers the delete.
     */
    private void onDeleteConfirmed(DialogInterface dialog,
                                   int which)
    {
         deleteIntruderPicture();
    }

    private void onSaveConfirmed(DialogInterface dialog,
                                 int which)
    {
         copyToVault();
    }

    // ===== LOGIC METHODS =====

    /**
     * Copy image into safe vault folder
     */
    private void copyToVault()
    {
        try
        {
            // The destination keeps the source file name, so if any file with that name already
            // exists in the vault, nothing is copied and the "already saved" message is shown.
            final File src =
                    new File(imagePath);
            final File dst =
                    new File(StorageUtils.getVaultDir(
                    true),
                    src.getName());

            final String msg;

            if (dst.exists())
            {
                msg = "Picture already saved inside vault.";
            }
            else
            {
                // Any exception here, for example FileInputStream failing on a missing source,
                // skips the refresh and shows the error toast from the catch.
                StreamUtils.copy(new FileInputStream(src), new
                        FileOutputStream(dst));
                msg = "Photo saved to the vault";
            }

            // Feedback + refresh
            UiUtils.showToast(this, msg);
            // The refresh runs in both the copied case and the already-present case.
            LockerState.getInstance().refresh();

        }
        catch (Exception e)
        {
            UiUtils.showToast(this,
                    "Error, Cannot copy to the vault.");
        }
    }

    /**
     * Delete stored intruder image
     */
    private void deleteIntruderPicture()
    {
        // Remove DB entry
        new DatabaseHelper(this)
                .deleteIntruder(imagePath);

        // Remove file
        FileUtils.deleteQuietly(new File(imagePath));

        // The database row is removed first, then the file; deleteQuietly does not throw, so
        // RESULT_OK is returned even when the file was already gone.
        setResult(RESULT_OK);
        finish();
    }
}
