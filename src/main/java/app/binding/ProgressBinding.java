/*
 * Binds a LinearLayout-rooted layout that contains a ConstraintLayout container, a ProgressBar, a
 * FrameLayout and two text views. Both inflate overloads end in bind. bind finds all five children
 * by id in the order the fields are declared and throws NullPointerException naming the first one
 * that is missing. Every exposed field is a child found by id; none is the root cast to another
 * type.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class ProgressBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    private ProgressBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout container,
                            @NonNull ProgressBar progressBar, @NonNull FrameLayout frame,
                            @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.container = container;
        this.progressBar = progressBar;
        this.frame = frame;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public LinearLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false produces a detached root, and the layout params
        // declared on its XML root are not applied.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                          boolean attachToParent) {
        // Inflation is always unattached so that the returned view is the layout root.
        // attachToParent true then needs a non-null parent for addView.
        View root = inflater.inflate(LayoutIds.progress, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressBinding bind(@NonNull View rootView) {
        int id;

        // id holds the id being searched for. If the container and progress bar exist but the
        // frame does not, the break leaves id at ResourceIds.progressFrame and the message names
        // it.
        missingId:
        {
            id = ResourceIds.progressContainer;
            // findChildViewById searches below the root, so the container must be a descendant of
            // the root and cannot be the root itself.
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = ResourceIds.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ResourceIds.progressFrame;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = ResourceIds.progressTitle;
            MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.progressSubtitle;
            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // The root is cast only after all five lookups succeed, so a root that is not a
            // LinearLayout surfaces as ClassCastException only when every child exists.
            return new ProgressBinding((LinearLayout) rootView, container, progressBar, frame, titleText, subtitleText);
        }
        // getResourceName converts the failing id into the readable name placed in the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
