package listener;

/**
 * Runs once the permission asked through BaseActivity.requestPermission is granted.
 */
public interface PermissionCallback {
    void onGranted();
}
