/*
 * Gives typed access to an icon and a text label inside a ConstraintLayout-rooted layout. Both
 * inflate overloads create the layout and delegate to bind. bind resolves the two children by id,
 * icon first, and throws naming the first one that is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class ImageTextBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView icon;

    @NonNull
    public final MaterialTextView label;

    private ImageTextBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView icon,
                             @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.icon = icon;
        this.label = label;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, the root is inflated detached and without
        // parent-generated layout params. The caller adds it to a hierarchy when needed.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // The layout is always inflated unattached so that the returned root is the layout's own
        // root. attachToParent true then requires a non-null parent for addView.
        View root = inflater.inflate(LayoutIds.imageText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        int id;

        // id tracks the view currently being searched for. If the icon exists but the label does
        // not, the break leaves id at ResourceIds.itemLabel and the message names the label.
        missingId:
        {
            id = ResourceIds.itemIcon;
            AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = ResourceIds.itemLabel;
            MaterialTextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // The root cast comes last, so a root that is not a ConstraintLayout throws
            // ClassCastException only when both children were found.
            return new ImageTextBinding((ConstraintLayout) rootView, icon, label);
        }
        // getResourceName gives the package:type/entry name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
