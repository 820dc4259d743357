/*
 * Gives typed access to the eight child views of the FAB-list layout under a LinearLayout root,
 * among them two toolbars, two ConstraintLayouts and a floating action button. The inflate
 * overloads build the tree from LayoutIds.fabList and pass it to bind. bind resolves the children
 * in declaration order and either builds the instance through the private constructor or stops at
 * the first null result and throws with that view's resource name. Instances come only from bind,
 * so every public field is set and final.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class FabListBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final FloatingActionButton actionButton;

  @NonNull public final RecyclerView itemList;

  @NonNull public final MaterialToolbar topToolbar;

  @NonNull public final MaterialToolbar bottomToolbar;

  @NonNull public final ConstraintLayout footerLayout;

  @NonNull public final MaterialTextView titleText;

  private FabListBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout contentLayout, @NonNull FloatingActionButton actionButton,
      @NonNull RecyclerView itemList, @NonNull MaterialToolbar topToolbar,
      @NonNull MaterialToolbar bottomToolbar, @NonNull ConstraintLayout footerLayout,
      @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.contentLayout = contentLayout;
    this.actionButton = actionButton;
    this.itemList = itemList;
    this.topToolbar = topToolbar;
    this.bottomToolbar = bottomToolbar;
    this.footerLayout = footerLayout;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FabListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no container shapes the root's layout params and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FabListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attach set to false gives the root matching layout params
    // without adding it; adding is left to the flag below, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.fabList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FabListBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    // Eight lookups run in this order; if, say, the action button and the footer are both missing,
    // the exception names only the action button, since the footer is never reached.
    missingId: {
      id = ResourceIds.frameContainer;
      FrameLayout frameContainer = (FrameLayout) a_2.a(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ResourceIds.contentLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) a_2.a(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.actionButton;
      FloatingActionButton actionButton = (FloatingActionButton) a_2.a(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.itemList;
      RecyclerView itemList = (RecyclerView) a_2.a(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // The two toolbars come from different ids: topToolbar from ResourceIds.topToolbar and
      // bottomToolbar from ResourceIds.toolbar, so swapping these ids swaps the fields.
      id = ResourceIds.topToolbar;
      MaterialToolbar topToolbar = (MaterialToolbar) a_2.a(rootView, id);
      if (topToolbar == null) {
        break missingId;
      }

      id = ResourceIds.toolbar;
      MaterialToolbar bottomToolbar = (MaterialToolbar) a_2.a(rootView, id);
      if (bottomToolbar == null) {
        break missingId;
      }

      id = ResourceIds.footerLayout;
      ConstraintLayout footerLayout = (ConstraintLayout) a_2.a(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      MaterialTextView titleText = (MaterialTextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Each cast here and after the lookups throws ClassCastException, not the missing-view
      // exception, when a view with the right id has another type.
      return new FabListBinding((LinearLayout) rootView, frameContainer, contentLayout, actionButton,
          itemList, topToolbar, bottomToolbar, footerLayout, titleText);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the message
    // identifies the view in the layout rather than showing a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
