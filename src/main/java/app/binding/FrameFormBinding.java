/*
 * Inflates or wraps the frame_form layout and holds typed references to a frame container, two
 * action buttons, an input field, an icon and a label. inflate creates the root and bind resolves
 * the six child views in order. A binding is constructed only when every one of them is found;
 * otherwise the first missing ID is reported in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import app.LayoutIds;
import app.ResourceIds;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class FrameFormBinding {
    private final LinearLayout rootView;
    public final FrameLayout frameLayout;
    public final MaterialButton actionOne;
    public final MaterialButton actionTwo;
    public final AppCompatEditText inputField;
    public final AppCompatImageView iconView;
    public final MaterialTextView labelText;

    private FrameFormBinding(LinearLayout rootView,
            FrameLayout frameLayout,
            MaterialButton actionOne,
            MaterialButton actionTwo,
            AppCompatEditText inputField,
            AppCompatImageView iconView,
            MaterialTextView labelText) {
        this.rootView = rootView;
        this.frameLayout = frameLayout;
        this.actionOne = actionOne;
        this.actionTwo = actionTwo;
        this.inputField = inputField;
        this.iconView = iconView;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FrameFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent goes to the inflater only for layout parameters, since attaching is always left
     * to the explicit addView below. A null parent with attachToParent true throws at addView.
     */
    public static FrameFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.frame_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FrameFormBinding bind(View view) {
        // The container is found under frame_container, an ID that SettingsBinding2 also looks up
        // for its own container.
        int id = ResourceIds.frame_container;
        FrameLayout frameLayout = ViewBindings.findChildViewById(view, id);
        if (frameLayout != null) {
            id = ResourceIds.action_one;
            MaterialButton actionOne = ViewBindings.findChildViewById(view, id);
            if (actionOne != null) {
                // actionTwo is resolved from secondary_button, the same ID that EditorBinding uses
                // for its secondaryButton. Renaming that ID in one layout therefore affects both
                // lookups.
                id = ResourceIds.secondary_button;
                MaterialButton actionTwo = ViewBindings.findChildViewById(view, id);
                if (actionTwo != null) {
                    id = ResourceIds.input_field;
                    AppCompatEditText inputField = ViewBindings.findChildViewById(view, id);
                    if (inputField != null) {
                        id = ResourceIds.form_icon;
                        AppCompatImageView iconView = ViewBindings.findChildViewById(view, id);
                        if (iconView != null) {
                            id = ResourceIds.form_label;
                            MaterialTextView labelText = ViewBindings.findChildViewById(view, id);
                            if (labelText != null) {
                                // The root cast to LinearLayout happens only after all six lookups
                                // succeed. A root of another type throws ClassCastException here
                                // instead of the missing-view exception.
                                return new FrameFormBinding(
                                        (LinearLayout) view,
                                        frameLayout,
                                        actionOne,
                                        actionTwo,
                                        inputField,
                                        iconView,
                                        labelText);
                            }
                        }
                    }
                }
            }
        }

        // If form_icon is absent, the four earlier lookups succeeded, id was last set to
        // form_icon, and that resource name is reported while form_label is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
