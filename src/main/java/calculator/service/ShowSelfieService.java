/*
 * Two seconds after creation, shows a full-screen overlay with an intruder photo, its time, and
 * the app someone tried to unlock, all read from preferences. onCreate goes ahead only with
 * overlay permission and the "showSelfie" flag set. showSelfie requires all four saved strings,
 * and tapping the photo opens a second full-screen dialog. The close button, settings, key events,
 * Home and Recents all lead to stopSelf. onDestroy then dismisses both dialogs, stops the
 * HomeWatcher and clears the saved data, so the same capture is not shown again.
 */
package calculator.service;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import calculator.activity.IntruderSettingActivity;
import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.bumptech.glide.Glide;

import common.StringUtils;

import databinding.PhotoBinding;
import databinding.SelfieBinding;

import helper.HomeWatcher;

import java.io.File;

import lock.LockLauncher;

public class ShowSelfieService extends Service {

  /**
   * Both dialogs live in fields so that onSelfieKey, showPhoto, showSelfieView and onDestroy can
   * check and dismiss them.
   */
  private Dialog selfieDialog;
  private Dialog photoDialog;
  private HomeWatcher homeWatcher;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    boolean overlayGranted = LockLauncher.hasOverlayPermission(this);
    boolean shouldShow = PrefUtils.getBoolean("showSelfie", false);
    if (overlayGranted && shouldShow) {
      // The Handler is created in onCreate, so showSelfie runs on the main thread 2000 ms later.
      new Handler().postDelayed(this::showSelfie, 2_000L);
    } else {
      stopSelf();
    }
  }

  private void showSelfie() {
    String filePath = PrefUtils.getString("filePath", "");
    String fileTime = PrefUtils.getString("fileTime", "");
    String appName = PrefUtils.getString("appName", "");
    String appPackage = PrefUtils.getString("appPackage", "");

    // If any of the four values is missing, nothing is shown. onDestroy still clears them all,
    // along with the flag.
    boolean shouldStop = StringUtils.isNullOrEmpty(filePath) || StringUtils.isNullOrEmpty(fileTime)
            || StringUtils.isNullOrEmpty(appName) || StringUtils.isNullOrEmpty(appPackage);

    if (shouldStop) {
      stopSelf();
    } else {
      Context context = ThemeUtils.getThemedContext(this);
      LayoutInflater inflater = LayoutInflater.from(context);
      final SelfieBinding binding = SelfieBinding.inflate(inflater);
      // Rendered as HTML so the app name appears in green after the fixed text.
      String message = "This person tried to unlock app: <font color='#00A000'>" + appName + "</font>";
      binding.message.setText(UiUtils.fromHtml(message));
      binding.time.setText(fileTime);
      binding.appIcon.setImageDrawable(UiUtils.loadAppIcon(appPackage));
      binding.closeButton.setOnClickListener(this::onCloseClick);
      binding.photo.setOnClickListener(v -> onShowPhotoClick(filePath, v));

      // The photo thumbnail is loaded from the saved path and center-cropped into the image view;
      // tapping it opens the full photo.
      Glide.with(this)
              .load(filePath)
              .centerCrop()
              .into(binding.photo);

      binding.settingsButton.setOnClickListener(this::onOpenSettingsClick);

      showSelfieView(binding.getRoot());
    }
  }

  private void onOpenSettingsClick(View view) {
    try {
      Intent intent = new Intent(this, IntruderSettingActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      // The service stops whether or not the settings screen could be started, so the overlay does
      // not stay over it.
      stopSelf();
    } catch (Exception e) {
      stopSelf();
    }
  }

  private void onShowPhotoClick(String filePath, View v) {
    showPhoto(filePath);
  }

  private void onCloseClick(View v) {
    stopSelf();
  }

  /**
   * With the photo dialog open, a key event closes only the photo; otherwise it stops the service.
   * Returning true consumes every key, so the dialog's default key handling never runs.
   */
  private boolean onSelfieKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    if (photoDialog != null && photoDialog.isShowing()) {
      photoDialog.dismiss();
    } else {
      stopSelf();
    }
    return true;
  }

  public void showPhoto(String filePath) {
    // Guards against stacking a second photo dialog when the photo is tapped twice.
    if (photoDialog != null && photoDialog.isShowing()) {
      return;
    }
    Context context = ThemeUtils.getThemedContext(this);
    LayoutInflater inflater = LayoutInflater.from(context);
    final PhotoBinding binding = PhotoBinding.inflate(inflater);
    Glide.with(this).load(new File(filePath)).into(binding.photo);

    photoDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    photoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    photoDialog.setContentView(binding.getRoot());

    Window window = photoDialog.getWindow();
    if (window != null) {
      // Same overlay setup as the selfie dialog: full screen, transparent background, toast
      // animation, and an overlay type chosen by API level.
      int type = UiUtils.isSdkAtLeast(Build.VERSION_CODES.O)
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
              : WindowManager.LayoutParams.TYPE_PHONE;
      window.setType(type);
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.setGravity(Gravity.CENTER);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setWindowAnimations(android.R.style.Animation_Toast);
    }
    photoDialog.show();

    binding.closeButton.setOnClickListener(this::dismissPhoto);
  }

  private void dismissPhoto(View v) {
    photoDialog.dismiss();
  }

  void showSelfieView(View view) {
    // A second call while the dialog is showing does nothing, so only one HomeWatcher is ever
    // started.
    if (selfieDialog != null && selfieDialog.isShowing()) {
      return;
    }

    selfieDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    selfieDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    selfieDialog.setContentView(view);

    Window window = selfieDialog.getWindow();
    if (window != null) {
      int type = UiUtils.isSdkAtLeast(Build.VERSION_CODES.O)
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
              : WindowManager.LayoutParams.TYPE_PHONE;
      window.setType(type);
      window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
              WindowManager.LayoutParams.MATCH_PARENT);
      window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.setGravity(Gravity.CENTER);
      window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      window.setWindowAnimations(android.R.style.Animation_Toast);
    }

    selfieDialog.setOnKeyListener(this::onSelfieKey);
    selfieDialog.show();

    // Home and Recents both stop the service, and onDestroy then dismisses both
    // dialogs.
    homeWatcher = new HomeWatcher(getApplicationContext());
    homeWatcher.setListener(new HomeWatcher.OnHomePressedListener() {
      @Override
      public void onHomePressed() {
        stopSelf();
      }

      @Override
      public void onRecentAppsPressed() {
        stopSelf();
      }
    });
    homeWatcher.startWatch();
    view.setFocusable(true);
    view.setFocusableInTouchMode(true);
    view.requestFocus();
  }

  /**
   * Resetting "showSelfie" to false makes the next onCreate stop at once unless new capture data
   * is saved and the flag set again.
   */
  private void clearPending() {
    PrefUtils.putString("filePath", "");
    PrefUtils.putString("fileTime", "");
    PrefUtils.putString("appName", "");
    PrefUtils.putString("appPackage", "");
    PrefUtils.putBoolean("showSelfie", false);
  }

  @Override
  public void onDestroy() {
    clearPending();
    if (selfieDialog != null && selfieDialog.isShowing()) {
      selfieDialog.dismiss();
    }
    if (photoDialog != null && photoDialog.isShowing()) {
      photoDialog.dismiss();
    }
    // homeWatcher stays null when the selfie dialog was never shown.
    if (homeWatcher != null) {
      homeWatcher.stopWatch();
    }
    super.onDestroy();
  }
}
