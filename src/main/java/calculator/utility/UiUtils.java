package calculator.utility;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.widget.EditText;
import android.widget.Toast;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import app.BaseApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import java.io.File;
import timber.log.Timber;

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

    public static void toast(Context context, String message) {
        showToast(context, message);
    }

    /**
     * Does nothing when the device has no vibrator. Errors are logged, never thrown; for example,
     * createOneShot rejects millis of zero or less.
     */
    public static void vibrate(int millis) {
        try {
            Timber.d("Vibrate : %s millis", millis);
            final Vibrator vibrator = ContextCompat.getSystemService(BaseApplication.getContext(), Vibrator.class);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(millis);
            }
        } catch (Exception e) {
            Timber.e(e, "Vibrator error :");
        }
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Pads the top of the bar by the status bar height, so its content is not drawn under it.
     */
    public static void applyInsets(Activity activity, View bar) {
        ViewCompat.setOnApplyWindowInsetsListener(bar, (v, insets) -> {
            final Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            v.setPadding(v.getPaddingLeft(), statusBar.top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }

    /**
     * Shows the lock-screen background (files/lock_bg.jpg, written by BackGroundsActivity); dark grey
     * while none is set.
     */
    public static void loadBackground(Activity activity, ImageView imageView) {
        final File background = new File(activity.getFilesDir(), "lock_bg.jpg");
        Glide.with(activity)
                .load(background)
                .signature(new ObjectKey(background.lastModified()))
                .error(new ColorDrawable(Color.DKGRAY))
                .into(imageView);
    }

    public static View inflateView(Context context, int layoutId) {
        // With a null root, the layout's own root layout params are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void openAppDetails(Context context, String packageName) {
        try {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Builds the "package:<name>" Uri that the details screen expects.
            intent.setData(Uri.fromParts("package", packageName, null));
            context.startActivity(intent);
        } catch (Exception e) {
            showToast(context, "Error while opening permission setting");
        }
    }
}
