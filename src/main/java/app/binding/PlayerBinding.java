/*
 * Gives typed access to a player view and a toolbar under a LinearLayout root. The inflate
 * overloads build the tree from LayoutIds.player and pass it to bind. bind resolves the two
 * children in order and either constructs the binding or throws, naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.appbar.MaterialToolbar;

import resources.LayoutIds;
import resources.ResourceIds;
import z0.a_2;

public final class PlayerBinding {

  @NonNull private final LinearLayout rootView;

  @NonNull public final PlayerView playerView;

  @NonNull public final MaterialToolbar toolbar;

  private PlayerBinding(@NonNull LinearLayout rootView, @NonNull PlayerView playerView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.playerView = playerView;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is not attached and no container shapes its layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params while false keeps the root unattached; addView runs only
    // when asked and then requires a non-null parent.
    View root = inflater.inflate(LayoutIds.player, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlayerBinding bind(@NonNull View rootView) {
    // A failed lookup leaves the block with the id of the missing view.
    int id;
    missingId: {
      // If both children are absent, the message names the player view, since it is looked up
      // first and the block exits there.
      id = ResourceIds.playerView;
      PlayerView playerView = (PlayerView) a_2.a(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      id = ResourceIds.toolbar;
      MaterialToolbar toolbar = (MaterialToolbar) a_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast, so a non-LinearLayout root throws ClassCastException after both lookups
      // pass.
      return new PlayerBinding((LinearLayout) rootView, playerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
