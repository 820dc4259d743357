/*
 * Holds the button and two text inputs of a LinearLayout-rooted form. inflate creates the layout
 * and passes its root to bind. bind looks up the button, then the first input, then the second,
 * and throws NullPointerException naming the first one that is missing. footer is not a separate
 * child: it is the root itself.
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

import res.LayoutIds;
import res.ResourceIds;

public final class InputFormBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton button;

    @NonNull
    public final AppCompatEditText firstInput;

    @NonNull
    public final AppCompatEditText secondInput;

    /**
     * bind sets this to the root view cast to LinearLayout, so footer and getRootView return the
     * same object.
     */
    @NonNull
    public final LinearLayout footer;

    private InputFormBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton button,
                             @NonNull AppCompatEditText firstInput, @NonNull AppCompatEditText secondInput,
                             @NonNull LinearLayout footer) {
        this.rootView = rootView;
        this.button = button;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.footer = footer;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // The layout is inflated detached so the inflated root is returned. When attachToParent is
        // true, parent must be non-null for addView.
        View root = inflater.inflate(LayoutIds.inputForm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup first stores its id. For example, if the button and first input exist but
        // the second input is absent, the break leaves id at ResourceIds.secondInput and the
        // message names it.
        missingId:
        {
            id = ResourceIds.actionButton;
            MaterialButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = ResourceIds.firstInput;
            AppCompatEditText firstInput = ViewBindings.findChildViewById(rootView, id);
            if (firstInput == null) {
                break missingId;
            }

            id = ResourceIds.secondInput;
            AppCompatEditText secondInput = ViewBindings.findChildViewById(rootView, id);
            if (secondInput == null) {
                break missingId;
            }

            // The cast happens only after all three lookups succeed, so a wrong root type shows up
            // as ClassCastException only when every child exists.
            LinearLayout footer = (LinearLayout) rootView;
            return new InputFormBinding((LinearLayout) rootView, button, firstInput, secondInput, footer);
        }
        // getResourceName supplies the readable name and throws if id is not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
