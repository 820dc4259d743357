/*
 * Shows a hint from the scroll_find_hint string as a non-focusable overlay strip at the bottom of
 * the screen, removes it after 3.5 seconds, then stops. The view is inflated in onCreate and
 * removed in onDestroy, so every way of stopping takes the overlay down. started lets only the
 * first start command display anything; later starts go straight to the superclass.
 */
package calculator.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import calculator.other.LeakHelper;
import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import databinding.HintBinding;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.RxUtils;

import timber.log.Timber;

public class TemporaryHintService extends LifecycleService {
  private WindowManager windowManager;
  private HintBinding hintBinding;
  /**
   * getAndSet in onStartCommand flips this once, so a repeated start never adds the same root view
   * twice.
   */
  private final AtomicBoolean started = new AtomicBoolean();

  @Override
  public void onCreate() {
    super.onCreate();
    windowManager = ContextCompat.getSystemService(this, WindowManager.class);
    Context context = ThemeUtils.getThemedContext(this);
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated here rather than in showHint so that onDestroy always has a view to remove, even if
    // the hint was never added.
    hintBinding = HintBinding.inflate(inflater);
  }

  @Override
  public void onDestroy() {
    if (hintBinding != null) {
      UiUtils.removeViewSafely(windowManager, hintBinding.getRoot());
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (started.getAndSet(true)) {
      return super.onStartCommand(intent, flags, startId);
    }

    Timber.d("Hint service started");
    // With a null intent nothing is shown; the service stops, so a later start shows its hint, and
    // START_NOT_STICKY keeps the system from recreating it.
    if (intent == null) {
      stopSelf();
      return START_NOT_STICKY;
    }
    boolean showIcon = intent.getBooleanExtra("showIcon", false);
    showHint(showIcon);
    return super.onStartCommand(intent, flags, startId);
  }

  private void showHint(boolean showIcon) {
    try {
      String hintText = getString(R.string.scroll_find_hint);
      hintBinding.hintText.setText(UiUtils.fromHtml(hintText));
      // The "showIcon" extra picks the launcher icon; without it the scroll illustration is shown.
      hintBinding.hintIcon.setImageResource(showIcon ? R.mipmap.ic_launcher : R.drawable.scroll_find);

      WindowManager.LayoutParams params = new WindowManager.LayoutParams();
      params.width = WindowManager.LayoutParams.MATCH_PARENT;
      params.height = WindowManager.LayoutParams.WRAP_CONTENT;
      params.type = UiUtils.isSdkAtLeast(Build.VERSION_CODES.O)
              ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
              : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
      // NOT_FOCUSABLE keeps key input with the app underneath, and NOT_TOUCH_MODAL lets touches
      // outside the strip pass through.
      params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
              | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      params.format = PixelFormat.TRANSPARENT;
      params.gravity = Gravity.BOTTOM;

      windowManager.addView(hintBinding.getRoot(), params);

      scheduleHide();
    } catch (Exception e) {
      // If addView or anything before it throws, the view is removed if it was attached and the
      // service stops.
      UiUtils.removeViewSafely(windowManager, hintBinding.getRoot());
      stopSelf();
    }
  }

  private void scheduleHide() {
    // The 3500 ms delayed callback is handed to LeakHelper tied to this service, and it ends the
    // service through onHintTimeout.
    LeakHelper.releaseOnDestroy(this, RxUtils.delay(3500L, this::onHintTimeout));
  }

  /**
   * The Boolean argument is ignored; the timeout always stops the service, and onDestroy then
   * removes the view.
   */
  private void onHintTimeout(Boolean shouldHide) {
    stopSelf();
  }
}
