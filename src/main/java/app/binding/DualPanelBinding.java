/*
 * Binds a LinearLayout row with a left and a right panel and two text views. inflate creates the
 * layout and hands it to bind, which resolves the left panel, the right panel and then the two
 * texts in that order, stopping at the first one absent. The final references keep the object tied
 * to the tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import app.LayoutIds;
import app.ResourceIds;

public final class DualPanelBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout leftPanel;

    @NonNull
    public final LinearLayout rightPanel;

    /**
     * Looked up by the primaryText id.
     */
    @NonNull
    public final MaterialTextView titleText;

    /**
     * Looked up by the secondaryText id.
     */
    @NonNull
    public final MaterialTextView subtitleText;

    private DualPanelBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout leftPanel, @NonNull LinearLayout rightPanel, @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText) {
        this.rootView = rootView;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @NonNull
    public static DualPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes are dropped until the caller adds it
        // with its own LayoutParams.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DualPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attachment is done separately below, so the inflater returns the inflated root, not the
        // parent, and that root is what bind needs.
        View root = inflater.inflate(LayoutIds.dual_panel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DualPanelBinding bind(@NonNull View rootView) {
        // id is advanced before each lookup. If leftPanel is found but rightPanel is missing, id
        // equals ResourceIds.rightPanel when the nested checks fall through, so the exception
        // names it.
        int id = ResourceIds.leftPanel;
        LinearLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
        if (leftPanel != null) {
            id = ResourceIds.rightPanel;
            LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
            if (rightPanel != null) {
                id = ResourceIds.primaryText;
                MaterialTextView titleText = ViewBindings.findChildViewById(rootView, id);
                if (titleText != null) {
                    id = ResourceIds.secondaryText;
                    MaterialTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
                    if (subtitleText != null) {
                        return new DualPanelBinding((LinearLayout) rootView, leftPanel, rightPanel, titleText, subtitleText);
                    }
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
