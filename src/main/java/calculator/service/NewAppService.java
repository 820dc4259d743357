/*
 * Handles one request per service instance to offer locking a package named in the "packName"
 * extra. With overlay permission it shows a non-cancelable overlay dialog; without it, it passes
 * the name to NewAppActivity and stops. Confirming the dialog records the package as locked in
 * AppLockRepository, and dismissing the dialog through either button stops the service.
 */
package calculator.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.LifecycleService;

import calculator.activity.NewAppActivity;
import calculator.other.LeakHelper;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import common.StringUtils;

import data.AppLockRepository;

import java.util.concurrent.atomic.AtomicBoolean;

import lock.LockLauncher;

import timber.log.Timber;

public class NewAppService extends LifecycleService {

  /**
   * Makes only the first non-null intent act. Later starts fall through to the superclass until
   * the service is destroyed and recreated.
   */
  private final AtomicBoolean handled = new AtomicBoolean();

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      if (!handled.getAndSet(true)) {
        if (LockLauncher.hasOverlayPermission(this)) {
          showLockDialog(intent);
        } else {
          try {
            Intent askIntent = new Intent(this, NewAppActivity.class);
            askIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The package name is passed on as is, so NewAppActivity can ask the user and get the
            // permission itself.
            askIntent.putExtra("packName", intent.getStringExtra("packName"));
            startActivity(askIntent);
          } catch (Exception e) {
            Timber.e(e, "Cannot start NewAppActivity from service");
          }
          stopSelf();
          Timber.d("Shutdown service because we don't have overlay permission");
        }
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  private void showLockDialog(Intent intent) {
    final String packName = intent.getStringExtra("packName");
    // A missing or empty name stops the service at once, since there is no app label to show.
    if (StringUtils.isNullOrEmpty(packName)) {
      Timber.d("Shutdown service because package name is null");
      stopSelf();
      return;
    }
    try {
      PackageManager packageManager = getPackageManager();
      // An unknown package throws here. The catch logs it and stops the service, so no dialog
      // appears.
      ApplicationInfo packageInfo = packageManager.getApplicationInfo(packName, 0);
      CharSequence appName = packageManager.getApplicationLabel(packageInfo);

      Context context = ThemeUtils.getThemedContext(this);
      final Dialog dialog = new MaterialAlertDialogBuilder(context)
              .setTitle(String.format("Lock %s?", appName.toString()))
              .setCancelable(false)
              .setMessage("Opening this app will require your App Lock password")
              .setPositiveButton("Lock App",
                      (dialogInterface, i) -> onLockConfirmed(packName, dialogInterface, i)
              )
              .setOnDismissListener(this::onDialogDismissed)
              .setNegativeButton("Later", null)
              .create();

      Window window = dialog.getWindow();
      if (window != null) {
        // An overlay window type lets a dialog built from a service context appear above other
        // apps: TYPE_APPLICATION_OVERLAY from API 26, TYPE_PHONE before.
        window.setType(UiUtils.isSdkAtLeast(Build.VERSION_CODES.O)
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE);
      }
      dialog.show();

      // Dismisses the dialog if the service is destroyed first, so it does not outlive its
      // context.
      LeakHelper.dismissDialogOnDestroy(this, dialog);
      Timber.d("New App service dialog working");
    } catch (Exception e) {
      Timber.e(e, "Error from new app lock with package name %s", packName);
      stopSelf();
    }
  }

  /**
   * Runs after either button, because an alert dialog dismisses itself on button clicks, so both
   * "Lock App" and "Later" end the service.
   */
  private void onDialogDismissed(DialogInterface dialogInterface) {
    stopSelf();
  }

  private void onLockConfirmed(String packName, DialogInterface dialogInterface, int i) {
    AppLockRepository database = AppLockRepository.getInstance(NewAppService.this);
    // The lock state is written before the app is added to the locked set.
    database.setLockState(packName, 1);
    database.lockApp(packName);
  }
}
