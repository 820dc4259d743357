/*
 * Binds a layout whose FrameLayout root contains a single GestureImageView, reached through the
 * image field. inflate builds the layout and passes its root to bind. bind requires that one child
 * and throws NullPointerException with its resource name if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.calculator.vault.libs.gestureViews.views.GestureImageView;

import res.LayoutIds;
import res.ResourceIds;

public final class GestureImageBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final GestureImageView image;

    private GestureImageBinding(@NonNull FrameLayout rootView, @NonNull GestureImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static GestureImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // Passing parent only supplies layout params. When attachToParent is true, parent must be
        // non-null or addView throws.
        View root = inflater.inflate(LayoutIds.gestureImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GestureImageBinding bind(@NonNull View rootView) {
        int id;

        missingId:
        {
            id = ResourceIds.image;
            // If the root is not a ViewGroup, findChildViewById returns null, so bind reports the
            // image id as missing.
            GestureImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The root must be a FrameLayout. Any other root type fails this cast with
            // ClassCastException, even after the image is found.
            return new GestureImageBinding((FrameLayout) rootView, image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
