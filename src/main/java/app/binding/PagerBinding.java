/*
 * Gives typed access to the eleven child views of the pager layout under a ConstraintLayout root:
 * a frame, an inner ConstraintLayout, seven image views, a text view and a ViewPager2. The inflate
 * overloads build the tree from LayoutIds.pager and pass it to bind. bind resolves the children in
 * a fixed order and builds the binding only if all eleven are non-null; otherwise it throws with
 * the first missing view's resource name. The seven icons are separate fields, each read from its
 * own id in numbered order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class PagerBinding {

  @NonNull private final ConstraintLayout rootView;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final AppCompatImageView iconOne;

  @NonNull public final AppCompatImageView iconTwo;

  @NonNull public final AppCompatImageView iconThree;

  @NonNull public final AppCompatImageView iconFour;

  @NonNull public final AppCompatImageView iconFive;

  @NonNull public final AppCompatImageView iconSix;

  @NonNull public final AppCompatImageView iconSeven;

  @NonNull public final MaterialTextView titleText;

  @NonNull public final ViewPager2 pager;

  private PagerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout frameContainer,
      @NonNull ConstraintLayout contentLayout, @NonNull AppCompatImageView iconOne,
      @NonNull AppCompatImageView iconTwo, @NonNull AppCompatImageView iconThree,
      @NonNull AppCompatImageView iconFour, @NonNull AppCompatImageView iconFive,
      @NonNull AppCompatImageView iconSix, @NonNull AppCompatImageView iconSeven,
      @NonNull MaterialTextView titleText, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.contentLayout = contentLayout;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.iconSix = iconSix;
    this.iconSeven = iconSeven;
    this.titleText = titleText;
    this.pager = pager;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout root that bind was given, not one of the looked-up children.
    return rootView;
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and its layout params are not derived from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params fit it, and false stops the inflater from
    // attaching; the flag then decides whether addView runs, which needs a non-null parent.
    View root = inflater.inflate(LayoutIds.pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PagerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      id = ResourceIds.frameContainer;
      FrameLayout frameContainer = (FrameLayout) a_2.a(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // contentLayout is read from ResourceIds.pagerLayout, so it is a ConstraintLayout distinct
      // from the root.
      id = ResourceIds.pagerLayout;
      ConstraintLayout contentLayout = (ConstraintLayout) a_2.a(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The icons are checked one through seven; if, say, iconFour and iconSix are both missing,
      // three icons resolve, the block exits at iconFour, and the message names only that id.
      id = ResourceIds.iconOne;
      AppCompatImageView iconOne = (AppCompatImageView) a_2.a(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = ResourceIds.iconTwo;
      AppCompatImageView iconTwo = (AppCompatImageView) a_2.a(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = ResourceIds.iconThree;
      AppCompatImageView iconThree = (AppCompatImageView) a_2.a(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = ResourceIds.iconFour;
      AppCompatImageView iconFour = (AppCompatImageView) a_2.a(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = ResourceIds.iconFive;
      AppCompatImageView iconFive = (AppCompatImageView) a_2.a(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      id = ResourceIds.iconSix;
      AppCompatImageView iconSix = (AppCompatImageView) a_2.a(rootView, id);
      if (iconSix == null) {
        break missingId;
      }

      id = ResourceIds.iconSeven;
      AppCompatImageView iconSeven = (AppCompatImageView) a_2.a(rootView, id);
      if (iconSeven == null) {
        break missingId;
      }

      // titleText is filled from ResourceIds.captionText, so the field name and the id differ.
      id = ResourceIds.captionText;
      MaterialTextView titleText = (MaterialTextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.pager;
      ViewPager2 pager = (ViewPager2) a_2.a(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException after all eleven lookups succeed; a child with the right id but another
      // type fails at its own cast.
      return new PagerBinding((ConstraintLayout) rootView, frameContainer, contentLayout, iconOne,
          iconTwo, iconThree, iconFour, iconFive, iconSix, iconSeven, titleText, pager);
    }
    // getResourceName maps the int id to its package:type/entry name for the message, so the
    // reported view can be found in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
