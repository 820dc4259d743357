/*
 * Gives typed access to the eleven child views of the search-bar layout under a LinearLayout root:
 * a container, a text input, three image views, a results list, a toolbar and four text views. The
 * inflate overloads build the tree from LayoutIds.searchBar and pass it to bind. bind resolves the
 * children in declaration order and then either builds the binding through the private constructor
 * or throws at the first null result with that view's resource name. Because the fields are final
 * and set only there, each binding keeps the views of the one tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class SearchBarBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final ConstraintLayout container;

  @NonNull public final AppCompatEditText searchInput;

  @NonNull public final AppCompatImageView iconFirst;

  @NonNull public final AppCompatImageView iconSecond;

  @NonNull public final AppCompatImageView iconThird;

  @NonNull public final RecyclerView resultsList;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final MaterialTextView titleText;

  @NonNull public final MaterialTextView subtitleText;

  @NonNull public final MaterialTextView captionText;

  @NonNull public final MaterialTextView footerText;

  private SearchBarBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout container,
      @NonNull AppCompatEditText searchInput, @NonNull AppCompatImageView iconFirst,
      @NonNull AppCompatImageView iconSecond, @NonNull AppCompatImageView iconThird,
      @NonNull RecyclerView resultsList, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText,
      @NonNull MaterialTextView captionText, @NonNull MaterialTextView footerText) {
    this.rootView = rootView;
    this.container = container;
    this.searchInput = searchInput;
    this.iconFirst = iconFirst;
    this.iconSecond = iconSecond;
    this.iconThird = iconThird;
    this.resultsList = resultsList;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
    this.footerText = footerText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params come from no container and the root is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent and false gives layout params that fit the parent without adding
    // the root; the flag below controls attaching, and a true flag with a null parent throws at
    // addView.
    View root = inflater.inflate(LayoutIds.searchBar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchBarBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // Eleven lookups run in this order; if the input field and the footer text are both missing,
      // the message names only the input field, because later lookups never run.
      id = ResourceIds.container;
      ConstraintLayout container = (ConstraintLayout) a_2.a(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = ResourceIds.searchInput;
      AppCompatEditText searchInput = (AppCompatEditText) a_2.a(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = ResourceIds.iconFirst;
      AppCompatImageView iconFirst = (AppCompatImageView) a_2.a(rootView, id);
      if (iconFirst == null) {
        break missingId;
      }

      id = ResourceIds.iconSecond;
      AppCompatImageView iconSecond = (AppCompatImageView) a_2.a(rootView, id);
      if (iconSecond == null) {
        break missingId;
      }

      id = ResourceIds.iconThird;
      AppCompatImageView iconThird = (AppCompatImageView) a_2.a(rootView, id);
      if (iconThird == null) {
        break missingId;
      }

      id = ResourceIds.itemList;
      // resultsList is read from ResourceIds.itemList, the same id the other list bindings read
      // into their itemList field.
      RecyclerView resultsList = (RecyclerView) a_2.a(rootView, id);
      if (resultsList == null) {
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

      id = ResourceIds.subtitleText;
      MaterialTextView subtitleText = (MaterialTextView) a_2.a(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      MaterialTextView captionText = (MaterialTextView) a_2.a(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = ResourceIds.footerText;
      // The footer text is the last lookup, so a missing footer is reported only after the other
      // ten children were found.
      MaterialTextView footerText = (MaterialTextView) a_2.a(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root of another type throws
      // ClassCastException at this point, and a child with the right id but the wrong class fails
      // at its own cast instead of producing the missing-view message.
      return new SearchBarBinding((LinearLayout) rootView, container, searchInput, iconFirst,
          iconSecond, iconThird, resultsList, toolbar, titleText, subtitleText, captionText,
          footerText);
    }
    // getResourceName turns the id into its full package:type/entry name, so the message points at
    // the entry in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
