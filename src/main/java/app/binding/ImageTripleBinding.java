/*
 * Binds a ConstraintLayout row that holds three images and three text labels, and exposes each one
 * as a field plus the root as container. Only bind is provided, so the caller supplies an already
 * inflated root. bind casts the root first, then looks up six children in a fixed order, images
 * before labels. On the first missing one it throws NullPointerException naming its resource.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import res.ResourceIds;

public final class ImageTripleBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * This is the root cast to ConstraintLayout, the same object getRootView returns.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final AppCompatImageView imageOne;

    @NonNull
    public final AppCompatImageView imageTwo;

    @NonNull
    public final AppCompatImageView imageThree;

    @NonNull
    public final MaterialTextView labelOne;

    @NonNull
    public final MaterialTextView labelTwo;

    @NonNull
    public final MaterialTextView labelThree;

    private ImageTripleBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container,
                               @NonNull AppCompatImageView imageOne, @NonNull AppCompatImageView imageTwo,
                               @NonNull AppCompatImageView imageThree, @NonNull MaterialTextView labelOne,
                               @NonNull MaterialTextView labelTwo, @NonNull MaterialTextView labelThree) {
        this.rootView = rootView;
        this.container = container;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.imageThree = imageThree;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ImageTripleBinding bind(@NonNull View rootView) {
        int id;

        // id records the view being searched for. If the first two images exist but the third does
        // not, id still holds ResourceIds.imageThree when the break runs, so the message names
        // that view.
        missingId:
        {
            // The cast happens before any lookup, so a root of the wrong type fails with
            // ClassCastException before any missing-view check runs.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = ResourceIds.imageOne;
            AppCompatImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            // The second image is found under ResourceIds.image. The view with that id must be an
            // AppCompatImageView, or the assignment fails with ClassCastException.
            id = ResourceIds.image;
            AppCompatImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = ResourceIds.imageThree;
            AppCompatImageView imageThree = ViewBindings.findChildViewById(rootView, id);
            if (imageThree == null) {
                break missingId;
            }

            id = ResourceIds.labelOne;
            MaterialTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = ResourceIds.labelTwo;
            MaterialTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            // The third label is resolved through ResourceIds.secondaryText, the same constant
            // CheckBoxItemBinding uses for its subtitle text view.
            id = ResourceIds.secondaryText;
            MaterialTextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            return new ImageTripleBinding((ConstraintLayout) rootView, container, imageOne, imageTwo, imageThree,
                    labelOne, labelTwo, labelThree);
        }
        // getResourceName turns the last tried id into the readable name placed in the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
