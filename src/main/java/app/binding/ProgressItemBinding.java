/*
 * Binds a LinearLayout row showing an image, a details layout, a progress indicator and six text
 * views. inflate creates the row and passes the new root to bind, which looks up nine required
 * children in a fixed order and throws on the first one missing. The final fields are set once in
 * the private constructor. Several fields are named differently from the ids they are found by, so
 * the ids in bind are the guide to which view each field holds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class ProgressItemBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageView image;

    @NonNull
    public final LinearLayout detailsLayout;

    /**
     * A Material linear progress indicator, found by the progressIndicator id.
     */
    @NonNull
    public final LinearProgressIndicator progressBar;

    @NonNull
    public final MaterialTextView nameText;

    /**
     * Found by the titleText id, not by an id named dateText.
     */
    @NonNull
    public final MaterialTextView dateText;

    @NonNull
    public final MaterialTextView statusText;

    @NonNull
    public final MaterialTextView countText;

    @NonNull
    public final MaterialTextView priceText;

    /**
     * Found by the subtitleText id.
     */
    @NonNull
    public final MaterialTextView noteText;

    private ProgressItemBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView image, @NonNull LinearLayout detailsLayout, @NonNull LinearProgressIndicator progressBar, @NonNull MaterialTextView nameText, @NonNull MaterialTextView dateText, @NonNull MaterialTextView statusText, @NonNull MaterialTextView countText, @NonNull MaterialTextView priceText, @NonNull MaterialTextView noteText) {
        this.rootView = rootView;
        this.image = image;
        this.detailsLayout = detailsLayout;
        this.progressBar = progressBar;
        this.nameText = nameText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.countText = countText;
        this.priceText = priceText;
        this.noteText = noteText;
    }

    /**
     * The inflater never attaches; when attachToParent is true the row is added with addView
     * afterwards. In that case parent must not be null.
     */
    @NonNull
    public static ProgressItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(LayoutIds.progress_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressItemBinding bind(@NonNull View rootView) {
        // Each lookup overwrites id before searching, so on failure id names the missing view.
        // Example: if image, detailsLayout, progressBar and nameText are found but the titleText
        // lookup returns null, id is ResourceIds.titleText. The four lookups after it never run.
        int id = ResourceIds.imageView;
        AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
        if (image != null) {
            id = ResourceIds.detailsLayout;
            LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailsLayout != null) {
                id = ResourceIds.progressIndicator;
                LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
                if (progressBar != null) {
                    id = ResourceIds.nameText;
                    MaterialTextView nameText = ViewBindings.findChildViewById(rootView, id);
                    if (nameText != null) {
                        id = ResourceIds.titleText;
                        MaterialTextView dateText = ViewBindings.findChildViewById(rootView, id);
                        if (dateText != null) {
                            id = ResourceIds.statusText;
                            MaterialTextView statusText = ViewBindings.findChildViewById(rootView, id);
                            if (statusText != null) {
                                id = ResourceIds.countText;
                                MaterialTextView countText = ViewBindings.findChildViewById(rootView, id);
                                if (countText != null) {
                                    id = ResourceIds.priceText;
                                    MaterialTextView priceText = ViewBindings.findChildViewById(rootView, id);
                                    if (priceText != null) {
                                        id = ResourceIds.subtitleText;
                                        MaterialTextView noteText = ViewBindings.findChildViewById(rootView, id);
                                        if (noteText != null) {
                                            // The cast requires the layout root to be a
                                            // LinearLayout. Any other root type throws
                                            // ClassCastException here, even when all nine children
                                            // were found.
                                            return new ProgressItemBinding((LinearLayout) rootView, image, detailsLayout, progressBar, nameText, dateText, statusText, countText, priceText, noteText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the id into its full
        // resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }
}
