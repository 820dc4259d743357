/*
 * Gives typed access to the ten child views of a header layout whose root is a MotionLayout: an
 * app bar, a header ConstraintLayout, a floating action button, a frame, an image, a list, a
 * toolbar and three text views. The inflate overloads build the tree from LayoutIds.motionHeader
 * and pass it to bind. bind resolves the children in a fixed order and either builds the binding
 * through the private constructor or throws at the first null, naming that id. Several fields take
 * their views from ids named differently, so the field-to-id mapping in bind is the one to check
 * when the layout changes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textview.MaterialTextView;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class MotionHeaderBinding {

  @NonNull private final MotionLayout rootView;

  @NonNull public final AppBarLayout appBar;

  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final FloatingActionButton actionButton;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final AppCompatImageView imageView;

  @NonNull public final RecyclerView itemList;

  @NonNull public final MaterialToolbar toolbar;

  @NonNull public final MaterialTextView titleText;

  @NonNull public final MaterialTextView subtitleText;

  @NonNull public final MaterialTextView captionText;

  private MotionHeaderBinding(@NonNull MotionLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull ConstraintLayout contentLayout, @NonNull FloatingActionButton actionButton,
      @NonNull FrameLayout frameContainer, @NonNull AppCompatImageView imageView,
      @NonNull RecyclerView itemList, @NonNull MaterialToolbar toolbar,
      @NonNull MaterialTextView titleText, @NonNull MaterialTextView subtitleText,
      @NonNull MaterialTextView captionText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentLayout = contentLayout;
    this.actionButton = actionButton;
    this.frameContainer = frameContainer;
    this.imageView = imageView;
    this.itemList = itemList;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.captionText = captionText;
  }

  /**
   * Returns the MotionLayout itself rather than a plain ViewGroup, so callers can use its own API
   * on the root.
   */
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MotionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout params come from no container and the root is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MotionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only informs the root's layout params here; attaching is left to the flag, which
    // calls addView and so requires a non-null parent.
    View root = inflater.inflate(LayoutIds.motionHeader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MotionHeaderBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // Ten lookups run in this order; if the app bar is missing, no other child is looked up and
      // the exception names the app bar's id.
      id = ResourceIds.appBar;
      AppBarLayout appBar = (AppBarLayout) a_2.a(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ResourceIds.headerLayout;
      // contentLayout, actionButton and frameContainer are filled from the header-specific ids
      // headerLayout, headerActionButton and headerFrame, not from the ids used by the other
      // bindings for those names.
      ConstraintLayout contentLayout = (ConstraintLayout) a_2.a(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ResourceIds.headerActionButton;
      FloatingActionButton actionButton = (FloatingActionButton) a_2.a(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = ResourceIds.headerFrame;
      FrameLayout frameContainer = (FrameLayout) a_2.a(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = ResourceIds.iconThird;
      // imageView comes from ResourceIds.iconThird, the same id that SearchBarBinding reads into
      // iconThird.
      AppCompatImageView imageView = (AppCompatImageView) a_2.a(rootView, id);
      if (imageView == null) {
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

      id = ResourceIds.headerText;
      // The three text fields are shifted against their ids: titleText reads headerText,
      // subtitleText reads titleText, and captionText reads captionText.
      MaterialTextView titleText = (MaterialTextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ResourceIds.titleText;
      MaterialTextView subtitleText = (MaterialTextView) a_2.a(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ResourceIds.captionText;
      MaterialTextView captionText = (MaterialTextView) a_2.a(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // Casting the root to MotionLayout throws ClassCastException for any other root type, and
      // only after all ten children were found.
      return new MotionHeaderBinding((MotionLayout) rootView, appBar, contentLayout, actionButton,
          frameContainer, imageView, itemList, toolbar, titleText, subtitleText, captionText);
    }
    // getResourceName gives the id's full package:type/entry name, so the message points at the
    // view in the layout rather than at an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
