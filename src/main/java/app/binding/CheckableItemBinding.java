/*
 * Holds direct references to the views of one checkable row so callers reach them without repeated
 * lookups. The inflate overloads create the layout, add it to a parent if asked, and then hand the
 * root to bind. bind finds six required children in a fixed order and throws on the first one that
 * is absent. All references are final and set once in the private constructor, so an instance
 * stays tied to the view tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class CheckableItemBinding {
    /**
     * Root of the bound tree. bind casts the view it receives to LinearLayout, so a layout with
     * another root type throws ClassCastException there.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final MaterialCheckBox checkBox;

    @NonNull
    public final View divider;

    @NonNull
    public final LinearLayout container;

    /**
     * Bound by the labelText id, not by an id named titleText.
     */
    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    private CheckableItemBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton button, @NonNull MaterialCheckBox checkBox, @NonNull View divider, @NonNull LinearLayout container, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.button = button;
        this.checkBox = checkBox;
        this.divider = divider;
        this.container = container;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams;
     * the caller supplies them when adding the view.
     */
    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Always passes false to the inflater and adds the view itself, while the parent is still used
     * to build the root's LayoutParams. With attachToParent true, parent must be non-null or
     * addView throws NullPointerException.
     */
    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.checkable_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each child under rootView in turn, overwriting id before each lookup so that after
     * a miss it still names the absent view. For example, if the button is found but the check box
     * is not, id holds ResourceIds.checkBox and the message names that resource. The divider,
     * container and text views are then never searched.
     */
    @NonNull
    public static CheckableItemBinding bind(@NonNull View rootView) {
        int id = ResourceIds.itemButton;
        MaterialButton button = ViewBindings.findChildViewById(rootView, id);
        if (button != null) {
            id = ResourceIds.checkBox;
            MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox != null) {
                id = ResourceIds.divider;
                View divider = ViewBindings.findChildViewById(rootView, id);
                if (divider != null) {
                    id = ResourceIds.container;
                    LinearLayout container = ViewBindings.findChildViewById(rootView, id);
                    if (container != null) {
                        id = ResourceIds.labelText;
                        MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
                        if (titleText != null) {
                            id = ResourceIds.subtitleText;
                            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                            if (subtitleText != null) {
                                return new CheckableItemBinding((LinearLayout) rootView, button, checkBox, divider, container, titleText, subtitleText);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName throws Resources.NotFoundException if the id has no entry in rootView's
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
