package calculator.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;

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

    public static int getAttrColor(Context context, int colorAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    /**
     * The typeface of the first-run hints' titles.
     */
    public static Typeface getTypeface(Context context) {
        return Typeface.DEFAULT_BOLD;
    }

    public static boolean isDarkMode(AppCompatActivity activity) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
