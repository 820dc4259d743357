package calculator.utility;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.calculator.vault.R;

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
}
