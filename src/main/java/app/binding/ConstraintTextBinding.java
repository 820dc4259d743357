/*
 * Binds a ConstraintLayout-rooted layout with a single text view. inflate always routes through
 * bind, which resolves that view or throws NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class ConstraintTextBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found by the titleText id, even though the field is named textView.
     */
    @NonNull
    public final MaterialTextView textView;

    private ConstraintTextBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialTextView textView) {
        this.rootView = rootView;
        this.textView = textView;
    }

    /**
     * The inflater itself never attaches. A true attachToParent with a null parent throws
     * NullPointerException at addView.
     */
    @NonNull
    public static ConstraintTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.constraint_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConstraintTextBinding bind(@NonNull View rootView) {
        int id = ResourceIds.titleText;
        MaterialTextView textView = ViewBindings.findChildViewById(rootView, id);
        if (textView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast succeeds only when the given view is a ConstraintLayout; any other root throws
        // ClassCastException.
        return new ConstraintTextBinding((ConstraintLayout) rootView, textView);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
