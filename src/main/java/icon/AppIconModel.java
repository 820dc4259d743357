/*
 * Identifies an app icon by package name alone, so two models for the same package are equal and
 * share one Glide cache key.
 */
package icon;

import androidx.annotation.NonNull;

/**
 * The launcher icon of an installed app, as a model for Glide (imaging.ImageLoader loads it).
 */
public class AppIconModel {
    public final String packageName;

    public AppIconModel(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Must agree with hashCode, since ImageLoader wraps this model in an ObjectKey as the
        // cache key.
        return o instanceof AppIconModel && ((AppIconModel) o).packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "AppIcon:" + packageName;
    }
}
