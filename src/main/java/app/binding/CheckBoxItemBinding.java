/*
 * Wraps a row layout whose root is a ConstraintLayout and exposes its check box, icon and two text
 * views as typed fields. There is no inflate here, so callers must inflate the row themselves and
 * pass its root to bind. bind resolves each child by id and throws NullPointerException naming the
 * first one it cannot find.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import res.ResourceIds;

public final class CheckBoxItemBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialCheckBox checkBox;

    /**
     * bind fills this with the root itself cast to ConstraintLayout, so it refers to the same
     * object as getRootView.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    private CheckBoxItemBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialCheckBox checkBox,
                                @NonNull ConstraintLayout container, @NonNull AppCompatImageView icon,
                                @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.container = container;
        this.icon = icon;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static CheckBoxItemBinding bind(@NonNull View rootView) {
        int id;

        // id is updated before each search, so a break leaves it on the view that failed. For
        // example, if the check box is present but the icon is not, the exception names
        // ResourceIds.checkIcon.
        missingId:
        {
            id = ResourceIds.checkBox;
            MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            // This cast runs right after the check box lookup. A root of any other type fails with
            // ClassCastException before the icon and text views are checked.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = ResourceIds.checkIcon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.checkTitle;
            MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The subtitle is looked up through ResourceIds.secondaryText, and the view under that
            // id must be a MaterialTextView or the assignment fails with ClassCastException.
            id = ResourceIds.secondaryText;
            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new CheckBoxItemBinding((ConstraintLayout) rootView, checkBox, container, icon, titleText,
                    subtitleText);
        }
        // The message carries the resource name from getResourceName, which itself throws if id is
        // not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
