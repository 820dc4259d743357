/*
 * Holds typed references to the views of one inflated form layout, so callers can reach its two
 * buttons, text input, label and footer without repeated lookups. inflate creates the layout and
 * hands its root to bind. bind resolves each child by id in a fixed order, builds the holder and
 * throws if any required child is absent. Every field is final and set only in the private
 * constructor, so a holder keeps the views that were found at bind time.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class ButtonFormBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton primaryButton;

    @NonNull
    public final MaterialButton secondaryButton;

    @NonNull
    public final AppCompatEditText input;

    /**
     * This is not a separate child: bind fills it with the root cast to LinearLayout, so it and
     * getRootView return the same object.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final MaterialTextView label;

    private ButtonFormBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton primaryButton,
                              @NonNull MaterialButton secondaryButton, @NonNull AppCompatEditText input,
                              @NonNull LinearLayout container, @NonNull LinearLayout footer,
                              @NonNull MaterialTextView label) {
        this.rootView = rootView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.input = input;
        this.container = container;
        this.footer = footer;
        this.label = label;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ButtonFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // Inflating with attachToParent false still lets parent supply layout params, and it
        // returns the inflated root rather than parent, which bind needs. When attachToParent is
        // true, parent must be non-null or addView throws.
        View root = inflater.inflate(LayoutIds.buttonForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ButtonFormBinding bind(@NonNull View rootView) {
        int id;

        // id is assigned before each search, so a break out of this block leaves id holding the
        // first view found missing in the order checked here. For example, if both buttons exist
        // but the input does not, the message names ResourceIds.textInput.
        missingId:
        {
            id = ResourceIds.actionButton;
            // findChildViewById searches the root's children and their descendants and returns
            // null when nothing matches, so the root's own id is never matched.
            MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = ResourceIds.secondaryButton;
            MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            id = ResourceIds.textInput;
            AppCompatEditText input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            // The root is cast here rather than looked up. A root that is not a LinearLayout
            // throws ClassCastException at this step, and only after the first three lookups have
            // passed.
            LinearLayout container = (LinearLayout) rootView;

            id = ResourceIds.footerLayout;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            id = ResourceIds.formLabel;
            MaterialTextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            return new ButtonFormBinding((LinearLayout) rootView, primaryButton, secondaryButton, input, container,
                    footer, label);
        }
        // getResourceName turns the numeric id into its package:type/entry name for the message,
        // and it throws Resources.NotFoundException if the id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
