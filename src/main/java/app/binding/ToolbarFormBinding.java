/*
 * Inflates or wraps the toolbar_form layout and holds typed references to an action button, an
 * extended floating action button, a text input with its enclosing layout, a title text and a
 * toolbar. The inflate overloads create the root and pass it to bind. bind resolves the six views
 * in a fixed order, returns a fully populated binding, or throws a NullPointerException naming the
 * first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import app.LayoutIds;
import app.ResourceIds;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

public final class ToolbarFormBinding {
    private final LinearLayout rootView;
    public final MaterialButton actionButton;
    public final ExtendedFloatingActionButton extendedFab;
    public final TextInputEditText inputText;
    public final TextInputLayout inputLayout;
    public final MaterialTextView titleText;
    public final MaterialToolbar toolbar;

    private ToolbarFormBinding(LinearLayout rootView,
            MaterialButton actionButton,
            ExtendedFloatingActionButton extendedFab,
            TextInputEditText inputText,
            TextInputLayout inputLayout,
            MaterialTextView titleText,
            MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.actionButton = actionButton;
        this.extendedFab = extendedFab;
        this.inputText = inputText;
        this.inputLayout = inputLayout;
        this.titleText = titleText;
        this.toolbar = toolbar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ToolbarFormBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches the view itself; the parent only supplies layout parameters.
     * When attachToParent is true, the view is added here before bind, and a null parent then
     * throws at addView.
     */
    public static ToolbarFormBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.toolbar_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ToolbarFormBinding bind(View view) {
        int id = ResourceIds.action_button;
        MaterialButton actionButton = ViewBindings.findChildViewById(view, id);
        if (actionButton != null) {
            id = ResourceIds.extended_fab;
            ExtendedFloatingActionButton extendedFab = ViewBindings.findChildViewById(view, id);
            if (extendedFab != null) {
                // The edit text is found before its enclosing layout, and both are found directly
                // under the root's children by ID. So input_text does not need to be a direct
                // child of the root, and a missing input_text is reported even if input_layout is
                // also absent.
                id = ResourceIds.input_text;
                TextInputEditText inputText = ViewBindings.findChildViewById(view, id);
                if (inputText != null) {
                    id = ResourceIds.input_layout;
                    TextInputLayout inputLayout = ViewBindings.findChildViewById(view, id);
                    if (inputLayout != null) {
                        // title_text is the same ID that SettingsBinding2 reads into its
                        // summaryText, so the two bindings share that resource name.
                        id = ResourceIds.title_text;
                        MaterialTextView titleText = ViewBindings.findChildViewById(view, id);
                        if (titleText != null) {
                            id = ResourceIds.toolbar;
                            MaterialToolbar toolbar = ViewBindings.findChildViewById(view, id);
                            if (toolbar != null) {
                                // The cast to LinearLayout runs only after all six child lookups
                                // succeed. A root of another type therefore throws
                                // ClassCastException here, not the missing-view exception.
                                return new ToolbarFormBinding(
                                        (LinearLayout) view,
                                        actionButton,
                                        extendedFab,
                                        inputText,
                                        inputLayout,
                                        titleText,
                                        toolbar);
                            }
                        }
                    }
                }
            }
        }

        // id still holds the ID whose lookup returned null. If toolbar is missing, the five
        // earlier views were found and the message ends with the resource name of toolbar.
        throw new NullPointerException("Missing required view with ID: ".concat(
                view.getResources().getResourceName(id)));
    }
}
