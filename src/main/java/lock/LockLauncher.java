/*
 * Chooses and starts the lock screen for a package. hasOverlayPermission decides whether the
 * overlay route is open. launchLock first checks the lock-screen flag in ServiceState, so no
 * second lock screen starts over one already shown. It then starts a service or an activity,
 * passing the package name and the Wi-Fi and Bluetooth flags as extras.
 */
package lock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import calculator.activity.AppLockHelperActivity;
import calculator.activity.LockAppsActivity;
import calculator.service.LockService;
import calculator.utility.UiUtils;

/**
 * Brings up the lock screen for a locked app (or Wi-Fi / Bluetooth), as the lock detectors ask.
 */
public abstract class LockLauncher {

    /**
     * Drawing over other apps is allowed (always before API 23).
     */
    public static boolean hasOverlayPermission(Context context) {
        return !UiUtils.isSdkAtLeast(Build.VERSION_CODES.M) || Settings.canDrawOverlays(context);
    }

    /**
     * Nothing while a lock screen shows. With overlays allowed, the lock is LockService over the
     * app, started through AppLockHelperActivity when fingerprint unlock is on (the sensor answers
     * only the app in front); without them it is the LockAppsActivity screen.
     */
    public static void launchLock(Context context, String packageName, boolean wifiLock, boolean btLock,
                                  boolean overlayGranted, boolean fingerprint) {
        // Boolean.TRUE.equals makes an unset (null) state count as no lock screen.
        if (Boolean.TRUE.equals(ServiceState.getLockScreenState().getValue())) {
            return;
        }
        // Example: overlay granted with fingerprint off gives LockService, and with fingerprint on
        // gives AppLockHelperActivity. With no overlay the result is LockAppsActivity, whatever
        // the fingerprint setting.
        final Class<?> lockScreen = !overlayGranted ? LockAppsActivity.class
                : fingerprint ? AppLockHelperActivity.class : LockService.class;
        final Intent intent = new Intent(context, lockScreen)
                .putExtra("packName", packageName)
                .putExtra("wifiLock", wifiLock)
                .putExtra("btLock", btLock);
        if (lockScreen == LockService.class) {
            context.startService(intent);
        } else {
            // NEW_TASK is needed to start an activity from a service or another non-activity
            // context. NO_ANIMATION shows the lock screen without a transition.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        }
    }
}
