/*
 * Shows a one-time overlay banner with a hint text and an icon at the bottom of the screen, then
 * removes it by stopping itself. The view is inflated once in onCreate and added to the window
 * manager on the first start command only. A timer tied to the service lifecycle then calls
 * stopSelf after the hint duration, and onDestroy detaches the view. Any failure while adding the
 * overlay removes the view and stops the service at once.
 */
package com.calculator.vault.service;

import lifecycle.LifecycleHelper;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;

import app.binding.ImageTextBinding;

import rx.RxUtils;

import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.ThemeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

import res.DrawableIds;
import res.HintIconIds;
import res.StringRes;

public class TemporaryHintService extends LifecycleService {
    // hint for 3500 ms
    private static final long HINT_DURATION = 3500;
    /**
     * Set on the first start command, so later starts never add the same view a second time.
     */
    private final AtomicBoolean started = new AtomicBoolean();
    private WindowManager windowManager;
    private ImageTextBinding hintBinding;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = ContextCompat.getSystemService(this, WindowManager.class);
        // get only once and keep it
        hintBinding = ImageTextBinding.inflate(LayoutInflater.from(ThemeUtils.applyColorTheme(this)));
    }

    @Override
    public void onDestroy() {
        if (hintBinding != null) CommonUtils.removeViews(windowManager, hintBinding.getRoot());
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (started.getAndSet(true)) return super.onStartCommand(intent, flags, startId);
        Logger.info("Hint service started");
        // A null intent still leaves started set, so the hint is never shown for this service
        // instance.
        if (intent == null) return START_NOT_STICKY;
        showHintView(intent.getBooleanExtra("showIcon", false));
        return super.onStartCommand(intent, flags, startId);
    }

    private void showHintView(boolean showIcon) {
        try {
            hintBinding.label.setText(CommonUtils.fromHtml(getString(StringRes.hint_text)));
            hintBinding.icon.setImageResource(showIcon ? HintIconIds.hint_icon : DrawableIds.hint_fallback);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Android O and later accept only TYPE_APPLICATION_OVERLAY for app overlays, so older
            // releases use the system overlay type.
            params.type = CommonUtils.isSdkAtLeast(Build.VERSION_CODES.O) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // The banner takes no focus, and touches outside it reach the windows behind.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.format = PixelFormat.TRANSPARENT;
            params.gravity = Gravity.BOTTOM;
            windowManager.addView(hintBinding.getRoot(), params);
            scheduleDismiss();
        } catch (Exception ignored) {
            CommonUtils.removeViews(windowManager, hintBinding.getRoot());
            stopSelf();
        }
    }

    private void scheduleDismiss() {
        LifecycleHelper.track(this, RxUtils.runAfter(HINT_DURATION, aLong -> stopSelf()));
    }
}
