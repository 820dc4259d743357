/*
 * Binds a ScrollView-rooted layout with two text views, found by the headerText and bodyText ids
 * and exposed as titleText and subtitleText. inflate passes the new root to bind, which checks
 * both in order and throws for the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class ScrollTextBinding2 {
    @NonNull
    private final ScrollView rootView;

    /**
     * Holds the view with the headerText id.
     */
    @NonNull
    public final MaterialTextView titleText;

    /**
     * Holds the view with the bodyText id.
     */
    @NonNull
    public final MaterialTextView subtitleText;

    private ScrollTextBinding2(@NonNull ScrollView rootView, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public static ScrollTextBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollTextBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the inflater return the new ScrollView itself. With attachToParent
        // true it is then added to parent, which must not be null.
        View root = inflater.inflate(LayoutIds.scroll_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollTextBinding2 bind(@NonNull View rootView) {
        int id = ResourceIds.headerText;
        MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = ResourceIds.bodyText;
            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                return new ScrollTextBinding2((ScrollView) rootView, titleText, subtitleText);
            }
        }
        // id names the lookup that failed: headerText if the first lookup returned null, bodyText
        // if only the second did.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
