package calculator.utility;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Static helpers for screens: toasts, text fields, system UI.
 */
public abstract class UiUtils {

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Never returns null, even when the field has no Editable.
     */
    public static String getText(EditText editText) {
        final Editable editable = editText.getText();
        return editable == null ? "" : editable.toString();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The system's account chooser, limited to Google accounts; its result carries
     * AccountManager.KEY_ACCOUNT_NAME.
     */
    public static Intent getDeviceAccount() {
        try {
            return AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"},
                    false, null, null, null, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearAppData(Activity activity) {
        try {
            final String packageName = activity.getPackageName();
            Runtime.getRuntime().exec("pm clear " + packageName);
        } catch (Exception e1) {
            // Fall back to the system API when the shell command cannot run
            try {
                final ActivityManager activityManager =
                        (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                activityManager.clearApplicationUserData();
            } catch (Exception e) {
                showMessage(activity, "Operation Fail");
            }
        }
    }
}
