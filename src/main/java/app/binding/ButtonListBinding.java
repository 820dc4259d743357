/*
 * Gives typed access to the views of the button-list layout: a button, a list, a toolbar and a
 * title text under a LinearLayout root. Both inflate overloads build the tree from
 * LayoutIds.buttonList and pass it to bind. bind resolves the four children in a fixed order and
 * then either builds the binding through the private constructor or throws, naming the first id
 * whose lookup returned null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class ButtonListBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton actionButton;

  @NonNull public final RecyclerView itemList;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final MaterialTextView titleText;

  private ButtonListBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull RecyclerView itemList,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialTextView titleText) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.itemList = itemList;
    this.toolbar = toolbar;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButtonListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and its layout params are not derived from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButtonListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params match it, while false keeps the inflater
    // from attaching; addView then runs only on request, and a true flag with a null parent throws
    // there.
    View root = inflater.inflate(LayoutIds.buttonList, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButtonListBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // The button kept in actionButton is looked up under ResourceIds.listButton; if it and the
      // toolbar are both absent, only this id is reported, because lookups stop at the first null.
      id = ResourceIds.listButton;
      MaterialButton actionButton = (MaterialButton) a_2.a(rootView, id);
      if (actionButton == null) {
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

      // The root is cast rather than looked up, so a root that is not a LinearLayout throws
      // ClassCastException only after all four children were found.
      return new ButtonListBinding((LinearLayout) rootView, actionButton, itemList, toolbar,
          titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
