/*
 * Binds a LinearLayout form with a text input field, its input layout and a text view. inflate
 * creates the form and passes the root to bind. bind resolves the edit text, then the input
 * layout, then the text view, and throws NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class TextInputFormBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextInputEditText editText;

    /**
     * The Material TextInputLayout is looked up after editText, so a form missing both reports
     * editText.
     */
    @NonNull
    public final TextInputLayout inputLayout;

    /**
     * Found by the subtitleText id.
     */
    @NonNull
    public final MaterialTextView textView;

    private TextInputFormBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText editText, @NonNull TextInputLayout inputLayout, @NonNull MaterialTextView textView) {
        this.rootView = rootView;
        this.editText = editText;
        this.inputLayout = inputLayout;
        this.textView = textView;
    }

    @NonNull
    public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root's layout_ attributes are not applied until the caller
        // adds it with its own LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TextInputFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so it returns the form root that bind needs. addView
        // follows only when attachToParent is true and then needs a non-null parent.
        View root = inflater.inflate(LayoutIds.text_input_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TextInputFormBinding bind(@NonNull View rootView) {
        int id = ResourceIds.editText;
        TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
        if (editText != null) {
            id = ResourceIds.inputLayout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout != null) {
                id = ResourceIds.subtitleText;
                MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
                if (textView != null) {
                    // A root that is not a LinearLayout throws ClassCastException at this cast.
                    return new TextInputFormBinding((LinearLayout) rootView, editText, inputLayout, textView);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
