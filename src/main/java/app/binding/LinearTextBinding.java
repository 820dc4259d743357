/*
 * Binds a LinearLayout holding a title and a subtitle text view. It takes its layout and view ids
 * straight from R rather than from the LayoutIds and ResourceIds holders used by the other
 * bindings. inflate hands the new root to bind, which resolves both texts in order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import com.calculator.vault.R;

public final class LinearTextBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    private LinearTextBinding(@NonNull LinearLayout rootView, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public static LinearTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the new root, which is what bind expects; the parent
        // only supplies LayoutParams.
        View root = inflater.inflate(R.layout.linear_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearTextBinding bind(@NonNull View rootView) {
        // If titleText is missing, id is still R.id.titleText and subtitleText is never searched.
        // If only subtitleText is missing, id has moved on to R.id.subtitleText, so the message
        // names that view.
        int id = R.id.titleText;
        MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText != null) {
            id = R.id.subtitleText;
            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText != null) {
                return new LinearTextBinding((LinearLayout) rootView, titleText, subtitleText);
            }
        }
        // Resolves the numeric id to its resource name for the message. An id unknown to these
        // resources throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
