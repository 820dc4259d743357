/*
 * Gives each screen a permission helper built on the Activity Result API. It uses one launcher
 * registered at construction and holds one callback between a launch and its result.
 */
package base;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import listener.PermissionCallback;

/**
 * Base of the program's screens.
 */
public class BaseActivity extends AppCompatActivity {
    private PermissionCallback pendingPermissionCallback;
    /**
     * Registered in a field initializer, since registerForActivityResult must run before the
     * activity is started.
     */
    private final ActivityResultLauncher<String> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

    /**
     * Runs the callback at once when the permission is held, otherwise after the user grants it.
     */
    public void requestPermission(String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
            return;
        }
        // Only one request can be pending. A second request before the result replaces the first
        // callback, which then never runs.
        pendingPermissionCallback = callback;
        permissionLauncher.launch(permission);
    }

    private void onPermissionResult(Boolean granted) {
        final PermissionCallback callback = pendingPermissionCallback;
        // Cleared before the callback runs, so a request made from inside the callback keeps its
        // new callback.
        pendingPermissionCallback = null;
        // A denial calls nothing, so callers get no denial signal.
        if (granted && callback != null) {
            callback.onGranted();
        }
    }
}
