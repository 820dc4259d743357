/*
 * Holds six text views from a layout whose root is a ScrollView: a title, a subtitle, three detail
 * lines and a footer. Both inflate overloads create the layout and hand the root to bind. bind
 * searches for each text view by id, from title to footer, and throws NullPointerException naming
 * the first one that is missing. The root is cast only at the end, after all six lookups succeed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import res.LayoutIds;
import res.ResourceIds;

public final class ScrollTextBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final MaterialTextView titleText;

    @NonNull
    public final MaterialTextView subtitleText;

    @NonNull
    public final MaterialTextView detailOne;

    @NonNull
    public final MaterialTextView detailTwo;

    @NonNull
    public final MaterialTextView detailThree;

    @NonNull
    public final MaterialTextView footerText;

    private ScrollTextBinding(@NonNull ScrollView rootView, @NonNull MaterialTextView titleText,
                              @NonNull MaterialTextView subtitleText, @NonNull MaterialTextView detailOne,
                              @NonNull MaterialTextView detailTwo, @NonNull MaterialTextView detailThree,
                              @NonNull MaterialTextView footerText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.detailOne = detailOne;
        this.detailTwo = detailTwo;
        this.detailThree = detailThree;
        this.footerText = footerText;
    }

    @NonNull
    public ScrollView getRootView() {
        return rootView;
    }

    @NonNull
    public static ScrollTextBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToParent false, the ScrollView root is returned detached,
        // without parent-generated layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        // The root is inflated unattached and added by hand afterwards. When attachToParent is
        // true, parent must be non-null.
        View root = inflater.inflate(LayoutIds.scrollText, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ScrollTextBinding bind(@NonNull View rootView) {
        int id;

        // Each lookup first stores its id in id. For example, if the title, subtitle and first
        // detail exist but the second detail does not, id ends at ResourceIds.detailTwo and the
        // message names it.
        missingId:
        {
            id = ResourceIds.scrollTitle;
            // findChildViewById walks the root's direct children and searches each one's subtree,
            // so text views nested inside the ScrollView's content layout are found.
            MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = ResourceIds.scrollSubtitle;
            MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ResourceIds.detailOne;
            MaterialTextView detailOne = ViewBindings.findChildViewById(rootView, id);
            if (detailOne == null) {
                break missingId;
            }

            id = ResourceIds.detailTwo;
            MaterialTextView detailTwo = ViewBindings.findChildViewById(rootView, id);
            if (detailTwo == null) {
                break missingId;
            }

            id = ResourceIds.detailThree;
            MaterialTextView detailThree = ViewBindings.findChildViewById(rootView, id);
            if (detailThree == null) {
                break missingId;
            }

            id = ResourceIds.scrollFooter;
            MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Because the cast comes last, a root that is not a ScrollView throws
            // ClassCastException only when all six text views were found.
            return new ScrollTextBinding((ScrollView) rootView, titleText, subtitleText, detailOne, detailTwo,
                    detailThree, footerText);
        }
        // getResourceName gives the package:type/entry name for the message and throws if id is
        // not a known resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
