/*
 * Asks, in a dialog over an empty screen, whether the app named by the "packName" extra should be
 * locked. Its label is looked up to title the dialog, "Lock App" stores lock state 1 and locks the
 * package through AppLockRepository, and any dismissal finishes the activity.
 */
package calculator.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;

import calculator.other.LeakHelper;
import calculator.utility.ThemeUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.base.Strings;

import data.AppLockRepository;


public class NewAppActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        // Zero animations on resume, pause and destroy keep this dialog host from sliding in or
        // out.
        overridePendingTransition(0, 0);
        super.onResume();
    }

    @Override
    protected void onPause() {
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        overridePendingTransition(0, 0);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_app);
        String packageName = getIntent().getStringExtra("packName");
        if (!Strings.isNullOrEmpty(packageName)) {
            // A missing extra, or a package PackageManager cannot find, skips the dialog and
            // reaches the finish call below.
            try {
                PackageManager packageManager = getPackageManager();
                String appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(ThemeUtils.getThemedContext(this));
                // Not cancelable, so only the two buttons close it, and both reach the dismiss
                // listener that finishes.
                alertDialogBuilder.setTitle(String.format("Lock %s?", appLabel)).setCancelable(false).setMessage("Opening this app will require your App Lock password").setPositiveButton("Lock App", (dialogInterface, i) -> {
                    AppLockRepository.getInstance(this).setLockState(packageName, 1);
                    AppLockRepository.getInstance(this).lockApp(packageName);
                }).setNegativeButton("Later", null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                LeakHelper.dismissDialogOnDestroy(this, alertDialogBuilder.show());
                // Returning keeps the final finish from closing the screen under the open dialog.
                return;
            } catch (Exception e) {
            }
        }
        finish();
    }
}
