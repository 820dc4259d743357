package calculator.utility;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;

import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * The app's theme for views made outside its screens' own theme.
 */
public abstract class ThemeUtils {

    /**
     * The context with the app theme (AppTheme) applied, e.g. for Material dialogs.
     */
    public static Context getThemedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.AppTheme);
    }

    /**
     * The calculator's help: how the vault opens from the keypad.
     */
    public static void openHelp(Activity activity) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.calculator_help_title)
                .setMessage(R.string.calculator_help)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
