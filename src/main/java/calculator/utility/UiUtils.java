package calculator.utility;

import android.content.Context;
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
}
