/*
 * Inflates or wraps the button_label layout and keeps typed references to its two buttons and its
 * label, so callers look each view up only once. Both inflate overloads end in bind, which checks
 * the required views in a fixed order. It either returns a binding with every field set or throws
 * naming the first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import app.LayoutIds;
import app.ResourceIds;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

public final class ButtonLabelBinding {
    private final LinearLayout rootView;
    public final MaterialButton buttonOne;
    public final MaterialButton buttonTwo;
    public final MaterialTextView labelText;

    private ButtonLabelBinding(LinearLayout rootView,
            MaterialButton buttonOne,
            MaterialButton buttonTwo,
            MaterialTextView labelText) {
        this.rootView = rootView;
        this.buttonOne = buttonOne;
        this.buttonTwo = buttonTwo;
        this.labelText = labelText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ButtonLabelBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is passed to the inflater only so it can supply layout parameters; attaching is
     * done by hand afterwards. Passing true with a null parent fails at addView with a
     * NullPointerException.
     */
    public static ButtonLabelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.button_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ButtonLabelBinding bind(View view) {
        int id = ResourceIds.button_one;
        MaterialButton buttonOne = ViewBindings.findChildViewById(view, id);
        if (buttonOne != null) {
            id = ResourceIds.button_two;
            MaterialButton buttonTwo = ViewBindings.findChildViewById(view, id);
            if (buttonTwo != null) {
                id = ResourceIds.button_label;
                MaterialTextView labelText = ViewBindings.findChildViewById(view, id);
                if (labelText != null) {
                    return new ButtonLabelBinding(
                            (LinearLayout) view,
                            buttonOne,
                            buttonTwo,
                            labelText);
                }
            }
        }

        // id still holds the last ID tried, so the message names the first missing view: if
        // button_two is absent, the message ends with the resource name of button_two.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
