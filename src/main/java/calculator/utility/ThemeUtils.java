/*
 * Applies the user's chosen accent colour. colorPalette maps the colour int stored under
 * "CalcColor" to a theme style; getSavedColor reads the preference and getThemedContext layers
 * that style over AppTheme. showThemeDialog shows the palette styles in a grid. bindColorItem and
 * selectColor track the pick in an AtomicInteger shared by every item and the Ok button, and
 * onColorConfirmed saves it only on Ok. The rest resolves theme attributes, shows the calculator
 * help and reports dark mode.
 */
package calculator.utility;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import adapters.RecyclerAdapter;
import calculator.other.LeakHelper;
import com.calculator.vault.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import databinding.ConstraintRecyclerBinding;
import java.util.concurrent.atomic.AtomicInteger;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;









/**
 * The app's theme for views made outside its screens' own theme.
 */
public abstract class ThemeUtils {
    /**
     * Keys are the colour ints stored under "CalcColor" and values are the theme styles. The
     * dialog pairs keys and values by list position.
     */
    public static ImmutableMap<Integer, Integer> colorPalette = new ImmutableMap.Builder<Integer, Integer>()
            .put(-16738680, R.style.ThemeColor_Teal)
            .put(-12627531, R.style.ThemeColor_Indigo)
            .put(-11751600, R.style.ThemeColor_Green)
            .put(-26624, R.style.ThemeColor_Orange)
            .put(-1499549, R.style.ThemeColor_Pink)
            .put(-14575885, R.style.ThemeColor_Blue)
            .put(-7617718, R.style.ThemeColor_LightGreen)
            .put(-43230, R.style.ThemeColor_DeepOrange)
            .put(-16537100, R.style.ThemeColor_LightBlue)
            .put(-3285959, R.style.ThemeColor_Lime)
            .put(-8825528, R.style.ThemeColor_Brown)
            .put(-6543440, R.style.ThemeColor_Purple)
            .put(-16728876, R.style.ThemeColor_Cyan)
            .put(-5317, R.style.ThemeColor_Yellow)
            .put(-6381922, R.style.ThemeColor_Grey)
            .put(-10011977, R.style.ThemeColor_DeepPurple)
            .put(-769226, R.style.ThemeColor_Red)
            .put(-16121, R.style.ThemeColor_Amber)
            .put(-10453621, R.style.ThemeColor_BlueGrey)
            .put(-12309458, R.style.ThemeColor_Dark).build();

    /**
     * The context with the app theme (AppTheme) and the colour chosen in the settings applied,
     * e.g. for Material dialogs and the lock screens.
     */
    public static Context getThemedContext(Context context) {
        // The base theme is set first, because the style applied next must sit on top of it.
        ContextThemeWrapper themed = new ContextThemeWrapper(context, R.style.AppTheme);
        // With force set to true, the palette style's attributes replace the ones AppTheme already
        // set.
        themed.getTheme().applyStyle(getSavedColor(), true);
        return themed;
    }

    /**
     * resolveAttribute follows references, and for a colour attribute data holds the ARGB int. An
     * attribute the theme lacks leaves data at its default of 0.
     */
    public static int resolveColor(Context context, int colorAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Falls back to the teal style when the saved colour is missing or not a palette key. The
     * default key here must match the one in showThemeDialog.
     */
    public static int getSavedColor() {
        // An unknown stored key falls back to the teal style instead of failing.
        return colorPalette.getOrDefault(PrefUtils.getInt("CalcColor", -16738680), R.style.ThemeColor_Teal);
    }

    /**
     * The selection lives in the AtomicInteger shared with the dialog; nothing is saved until the
     * dialog is confirmed.
     */
    private static void selectColor(AtomicInteger selectedColor, int color, ConstraintRecyclerBinding binding, View sender) {
        // The adapter is rebound in full, so the old tick hides and the new one shows in a single
        // pass.
        selectedColor.set(color);
        RecyclerView.Adapter adapter = binding.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * The dot colour is resolved from the item's own style. The tick shows when the key at the
     * same position equals the current selection.
     */
    private static void bindColorItem(AppCompatActivity activity, ImmutableList<Integer> themeColorKeys, AtomicInteger selectedColor, ConstraintRecyclerBinding binding, View itemView, Integer styleId, int position) {
        // Each item gets its own wrapper with its palette style, so colorPrimary resolves to that
        // entry's colour rather than the activity's.
        ContextThemeWrapper context = new ContextThemeWrapper(activity, styleId);
        AppCompatImageView dot = itemView.findViewById(R.id.colorDot);
        // The adapter position indexes the key list, which lines up with the style list that the
        // adapter was built from.
        int targetColor = themeColorKeys.get(position);
        int dotColor = resolveColor(context, R.attr.colorPrimary);

        ImageViewCompat.setImageTintList(dot, ColorStateList.valueOf(dotColor));

        View tick = itemView.findViewById(R.id.selectedTick);
        tick.setVisibility(selectedColor.get() == targetColor ? View.VISIBLE : View.GONE);
        // The listener captures this item's key, so a tap selects its colour whatever the current
        // selection is.
        dot.setOnClickListener(v -> {
            selectColor(selectedColor, targetColor, binding, v);
        });
    }

    /**
     * Saves only when the choice differs from the colour the dialog opened with. Cancel leaves the
     * preference untouched.
     */
    private static void onColorConfirmed(AtomicInteger selectedColor, int initialColor, DialogInterface dialog, int which) {
        // Confirming the colour that was already saved writes nothing.
        if (selectedColor.get() != initialColor) {
            PrefUtils.putInt("CalcColor", selectedColor.get());
        }

    }

    public static void showThemeDialog(AppCompatActivity activity) {
        ConstraintRecyclerBinding binding = ConstraintRecyclerBinding.inflate(activity.getLayoutInflater());
        // The grid has four columns, so the 20 palette entries fill five rows.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        // keySet().asList() and values().asList() both keep the map's insertion order, which pairs
        // key i with style i.
        ImmutableList<Integer> themeColorKeys = colorPalette.keySet().asList();
        ImmutableList<Integer> themeColorStyles = colorPalette.values().asList();
        // The default must match the one in getSavedColor, so the tick marks the colour actually
        // in use.
        int initialColor = PrefUtils.getInt("CalcColor", -16738680);
        // Lambdas cannot reassign local variables, so the AtomicInteger serves as a mutable holder
        // shared by item clicks and the Ok button.
        AtomicInteger selectedColor = new AtomicInteger(initialColor);
        RecyclerAdapter<Integer> adapter = RecyclerAdapter.create(activity, themeColorStyles, R.layout.item_theme_color, (view, styleId, position) -> {
            bindColorItem(activity, themeColorKeys, selectedColor, binding, view, styleId, position);
        });

        binding.recyclerView.setAdapter(adapter);

        // The dialog that show() returns is handed to LeakHelper.dismissDialogOnDestroy together
        // with the activity.
        LeakHelper.dismissDialogOnDestroy(activity, new MaterialAlertDialogBuilder(activity)
                .setTitle("Choose Theme")
                .setView(binding.getRoot())
                .setPositiveButton("Ok", (dialog, which) -> {
                    onColorConfirmed(selectedColor, initialColor, dialog, which);
                })
                .setNegativeButton("Cancel", null)
                .show()
        );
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

    public static int getAttrColor(Context context, int colorAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    /**
     * The typeface of the first-run hints' titles.
     */
    public static Typeface getTypeface(Context context) {
        // The context is not used; every caller gets the same bold default face.
        return Typeface.DEFAULT_BOLD;
    }

    public static boolean isDarkMode(AppCompatActivity activity) {
        // Masking keeps only the night-mode bits of uiMode, so other configuration bits do not
        // affect the result.
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }
}
