/*
 * Gives typed access to the list-screen layout: a frame, a list, a toolbar and a title text under
 * a LinearLayout root. The inflate overloads build the tree from LayoutIds.listScreen and pass it
 * to bind. bind resolves the four children in order and constructs the binding only when none of
 * them is null; otherwise it throws with the first missing view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class ListScreenBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final RecyclerView itemList;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final MaterialTextView titleText;

  private ListScreenBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameContainer,
      @NonNull RecyclerView itemList, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.itemList = itemList;
    this.toolbar = toolbar;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is neither attached nor given layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false sizes the root's layout params for it without attaching;
    // attaching is done below only when asked, and then parent must not be null.
    View root = inflater.inflate(LayoutIds.listScreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListScreenBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // Order matters for the report: if the frame and the title are both absent, the message
      // names the frame, because the block exits at the first null.
      id = ResourceIds.frameContainer;
      FrameLayout frameContainer = (FrameLayout) a_2.a(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ResourceIds.itemList;
      RecyclerView itemList = (RecyclerView) a_2.a(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = ResourceIds.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) a_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      MaterialTextView titleText = (MaterialTextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root is cast directly, so a non-LinearLayout root throws ClassCastException, and only
      // after all four lookups have passed.
      return new ListScreenBinding((LinearLayout) rootView, frameContainer, itemList, toolbar,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
