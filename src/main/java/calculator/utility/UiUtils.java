package calculator.utility;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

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

    public static boolean isSdkAtLeast(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Exact match only. Use isSdkAtLeast for "this level or newer".
     */
    public static boolean isSdkVersion(int apiLevel) {
        return Build.VERSION.SDK_INT == apiLevel;
    }

    public static void showKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View view) {
        final InputMethodManager inputMethodManager = ContextCompat.getSystemService(context, InputMethodManager.class);
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /**
     * minutes and seconds are totals, so the larger units are subtracted out. For example,
     * 3,725,000 ms gives "01:02:05", and 125,000 ms gives "02:05". The negative flag only adds the
     * sign.
     */
    public static String formatDuration(long millis, boolean negative) {
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        final String negativeSign = negative ? "-" : "";

        if (hours > 0) {
            return String.format(
                    Locale.getDefault(),
                    "%s%02d:%02d:%02d",
                    negativeSign,
                    hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes)
            );
        }

        return String.format(
                Locale.getDefault(),
                "%s%02d:%02d",
                negativeSign,
                minutes,
                seconds - TimeUnit.MINUTES.toSeconds(minutes)
        );
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
