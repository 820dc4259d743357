/*
 * Manages the app's color theme. A fixed palette maps each selectable value, stored under the
 * 'CalcColor' preference, to a style resource, and the saved value selects the style wrapped
 * around contexts. showThemeDialog lists the palette in a four-column grid. An AtomicInteger
 * shared by the item binder, the click handler and the Ok button holds the pending choice. Only Ok
 * with a changed value writes the preference and tells MyApplication that the theme changed.
 */
package com.calculator.vault.utility;

import helpers.DialogHelper;

import adapters.SimpleListAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ConstraintRecyclerBinding;

import com.calculator.vault.other.MyApplication;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.concurrent.atomic.AtomicInteger;

import res.ResourceIds;

public abstract class ThemeUtils {
    /**
     * The map keeps insertion order, so the dialog shows entries in this order, and
     * keySet().asList() and values().asList() line up index by index. Keys are the values saved
     * under 'CalcColor'; values are style ids applied through ContextThemeWrapper.
     */
    public static ImmutableMap<Integer, Integer> colorPalette = (new ImmutableMap.Builder<Integer, Integer>())
            .put(-16738680, res.AnimIds.themeTeal)
            .put(-12627531, res.AnimIds.themeIndigo)
            .put(-11751600, res.AnimIds.themeGreen)
            .put(-26624, res.AnimIds.themeOrange)
            .put(-1499549, res.AnimIds.themePink)
            .put(-14575885, res.AnimIds.themeBlue)
            .put(-7617718, res.AnimIds.themeLightGreen)
            .put(-43230, res.AnimIds.themeDeepOrange)
            .put(-16537100, res.AnimIds.themeLightBlue)
            .put(-3285959, res.AnimIds.themeLime)
            .put(-8825528, res.AnimIds.themeBrown)
            .put(-6543440, res.AnimIds.themePurple)
            .put(-16728876, res.AnimIds.themeCyan)
            .put(-5317, res.AnimIds.themeYellow)
            .put(-6381922, res.AnimIds.themeGrey)
            .put(-10011977, res.AnimIds.themeDeepPurple)
            .put(-769226, res.AnimIds.themeRed)
            .put(-16121, res.AnimIds.themeAmber)
            .put(-10453621, res.AnimIds.themeBlueGrey)
            .put(-12309458, res.AnimIds.themeDark).build();

    /**
     * Returns the resolved attribute's raw data, following references to their final value because
     * true is passed. If the attribute is not in the theme, TypedValue's data stays at its default
     * of 0.
     */
    public static int resolveThemeColor(Context context, int colorAttr) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);
        return typedValue.data;
    }

    /**
     * Does the same lookup as resolveThemeColor, fixed to the themeColor attribute.
     */
    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(res.AttrIds.themeColor, typedValue, true);
        return typedValue.data;
    }

    /**
     * A saved value that is not a palette key, or no saved value at all, falls back to the teal
     * style.
     */
    public static int getSavedColor() {
        return colorPalette.getOrDefault(PreferenceUtils.getInt("CalcColor", -16738680), res.AnimIds.themeTeal);
    }

    /**
     * Changes the given context's own theme by forcing the overlay style onto it, then returns a
     * new wrapper carrying the saved color style. Callers must use the returned context to see the
     * color.
     */
    public static Context applyColorTheme(Context context) {
        context.getTheme().applyStyle(res.AnimIds.themeOverlay, true);
        return new ContextThemeWrapper(context, getSavedColor());
    }

    /**
     * Masks out the night bits of uiMode, so only the system's night-mode setting decides the
     * answer.
     */
    public static boolean isDarkMode(AppCompatActivity activity) {
        return (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Stores the new choice and redraws every item, so the tick moves from the old entry to the
     * new one.
     */
    private static void selectColor(AtomicInteger selectedColor, int color, ConstraintRecyclerBinding binding, View sender) {
        selectedColor.set(color);
        RecyclerView.Adapter adapter = binding.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Each item renders inside its own style, so the dot takes that style's themeColor. The tick
     * shows when the pending choice equals this position's palette key, and clicking the dot makes
     * that key the pending choice.
     */
    private static void bindColorItem(AppCompatActivity activity, ImmutableList<Integer> themeColorKeys, AtomicInteger selectedColor, ConstraintRecyclerBinding binding, View itemView, Integer styleId, int position) {
        ContextThemeWrapper context = new ContextThemeWrapper(activity, styleId);
        AppCompatImageView dot = itemView.findViewById(ResourceIds.colorDot);
        int targetColor = themeColorKeys.get(position);
        int dotColor = resolveThemeColor(context, res.AttrIds.themeColor);

        ImageViewCompat.setImageTintList(dot, ColorStateList.valueOf(dotColor));

        View tick = itemView.findViewById(ResourceIds.selectedTick);
        tick.setVisibility(selectedColor.get() == targetColor ? View.VISIBLE : View.GONE);
        dot.setOnClickListener(v -> {
            selectColor(selectedColor, targetColor, binding, v);
        });
    }

    /**
     * Persists the choice and notifies the application only when it differs from the value the
     * dialog opened with, so pressing Ok without a change does nothing.
     */
    private static void onColorConfirmed(AtomicInteger selectedColor, int initialColor, DialogInterface dialog, int which) {
        if (selectedColor.get() != initialColor) {
            PreferenceUtils.putInt2("CalcColor", selectedColor.get());
            MyApplication.getInstance().onThemeChanged();
        }

    }

    /**
     * Cancel has no listener, so closing the dialog that way drops the pending choice; the
     * preference is written only through Ok.
     */
    public static void showThemeDialog(AppCompatActivity activity) {
        ConstraintRecyclerBinding binding = ConstraintRecyclerBinding.inflate(activity.getLayoutInflater());
        binding.recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        ImmutableList<Integer> themeColorKeys = colorPalette.keySet().asList();
        ImmutableList<Integer> themeColorStyles = colorPalette.values().asList();
        int initialColor = PreferenceUtils.getInt("CalcColor", -16738680);
        // A mutable holder the lambdas can share, since captured locals must be effectively final.
        AtomicInteger selectedColor = new AtomicInteger(initialColor);
        SimpleListAdapter adapter = SimpleListAdapter.create(activity, themeColorStyles, res.LayoutIds.itemThemeColor, (view, styleId, position) -> {
            bindColorItem(activity, themeColorKeys, selectedColor, binding, view, (Integer) styleId, position);
        });

        binding.recyclerView.setAdapter(adapter);

        DialogHelper.showDialog(activity, (new MaterialAlertDialogBuilder(activity))
                .setTitle("Choose Theme")
                .setView(binding.getRoot())
                .setPositiveButton("Ok", (dialog, which) -> {
                    onColorConfirmed(selectedColor, initialColor, dialog, which);
                })
                .setNegativeButton("Cancel", null)
                .create()
        );
    }
}
