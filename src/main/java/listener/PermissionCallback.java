/*
 * A single callback, run once the permission is granted; there is no callback for denial.
 */
package listener;

/**
 * Told when a permission asked for through BaseActivity.requestPermission is granted.
 */
public interface PermissionCallback {
    void onGranted();
}
