/*
 * Gives typed access to the settings layout: a frame, seven LinearLayout sections and a toolbar
 * under a LinearLayout root. The inflate overloads build the tree from LayoutIds.settings and pass
 * it to bind. bind resolves the nine children in a fixed order, frame first and toolbar last. It
 * then either builds the binding through the private constructor or throws, naming the first id
 * whose lookup returned null. The sections are separate fields, each tied to its own numbered id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.appbar.MaterialToolbar;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class SettingsBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final FrameLayout frameContainer;

  @NonNull public final LinearLayout sectionOne;

  @NonNull public final LinearLayout sectionTwo;

  @NonNull public final LinearLayout sectionThree;

  @NonNull public final LinearLayout sectionFour;

  @NonNull public final LinearLayout sectionFive;

  @NonNull public final LinearLayout sectionSix;

  @NonNull public final LinearLayout sectionSeven;

  @NonNull public final MaterialToolbar toolbar;

  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout frameContainer,
      @NonNull LinearLayout sectionOne, @NonNull LinearLayout sectionTwo,
      @NonNull LinearLayout sectionThree, @NonNull LinearLayout sectionFour,
      @NonNull LinearLayout sectionFive, @NonNull LinearLayout sectionSix,
      @NonNull LinearLayout sectionSeven, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.frameContainer = frameContainer;
    this.sectionOne = sectionOne;
    this.sectionTwo = sectionTwo;
    this.sectionThree = sectionThree;
    this.sectionFour = sectionFour;
    this.sectionFive = sectionFive;
    this.sectionSix = sectionSix;
    this.sectionSeven = sectionSeven;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root given to bind; the seven sections are distinct LinearLayouts
    // inside it.
    return rootView;
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is left detached and its layout params are not derived from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent shapes the root's layout params, and false keeps the inflater from attaching;
    // addView runs only on request and needs a non-null parent.
    View root = inflater.inflate(LayoutIds.settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // frameContainer is read from ResourceIds.settingsFrame, not from the frameContainer id that
      // the list and pager bindings use.
      id = ResourceIds.settingsFrame;
      FrameLayout frameContainer = (FrameLayout) a_2.a(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      // Sections are checked one through seven; if sectionTwo and sectionFive are both missing,
      // only sectionTwo is reported, because the block exits at the first null.
      id = ResourceIds.sectionOne;
      LinearLayout sectionOne = (LinearLayout) a_2.a(rootView, id);
      if (sectionOne == null) {
        break missingId;
      }

      id = ResourceIds.sectionTwo;
      LinearLayout sectionTwo = (LinearLayout) a_2.a(rootView, id);
      if (sectionTwo == null) {
        break missingId;
      }

      id = ResourceIds.sectionThree;
      LinearLayout sectionThree = (LinearLayout) a_2.a(rootView, id);
      if (sectionThree == null) {
        break missingId;
      }

      id = ResourceIds.sectionFour;
      LinearLayout sectionFour = (LinearLayout) a_2.a(rootView, id);
      if (sectionFour == null) {
        break missingId;
      }

      id = ResourceIds.sectionFive;
      LinearLayout sectionFive = (LinearLayout) a_2.a(rootView, id);
      if (sectionFive == null) {
        break missingId;
      }

      id = ResourceIds.sectionSix;
      LinearLayout sectionSix = (LinearLayout) a_2.a(rootView, id);
      if (sectionSix == null) {
        break missingId;
      }

      id = ResourceIds.sectionSeven;
      LinearLayout sectionSeven = (LinearLayout) a_2.a(rootView, id);
      if (sectionSeven == null) {
        break missingId;
      }

      // The toolbar is looked up last, so a missing toolbar is reported only after the frame and
      // all seven sections resolved.
      id = ResourceIds.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) a_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a LinearLayout throws ClassCastException here,
      // after all nine lookups succeeded.
      return new SettingsBinding((LinearLayout) rootView, frameContainer, sectionOne, sectionTwo,
          sectionThree, sectionFour, sectionFive, sectionSix, sectionSeven, toolbar);
    }
    // getResourceName gives the id's package:type/entry name, so the exception text identifies the
    // missing view in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
