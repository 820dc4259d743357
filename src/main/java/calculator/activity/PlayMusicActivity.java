package calculator.activity;

import base.BaseActivity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import artwork.AudioArtwork;

import calculator.utility.UiUtils;

import com.bumptech.glide.load.DataSource;
import com.calculator.vault.R;

import imaging.ImageLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import manager.MediaRepository;

import media.MediaFile;

import model.MediaType;

import r5.d2;
import r5.l1_2;
import r5.r_2;

import s4.e_2;

import t4.h_2;

import u9.l0_2;

import databinding.ActivityPlayMusicBinding;

public class PlayMusicActivity extends BaseActivity implements d2.e_2, Toolbar.OnMenuItemClickListener {
  private ActivityPlayMusicBinding binding;
  private r_2 player;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.binding = ActivityPlayMusicBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setNavigationOnClickListener(this::onNavigateClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    // "position" indexes the full media list, not only the audio entries.
    int position = getIntent().getIntExtra("position", 0);
    // A mutable holder, so the map lambda can write the start index and the observer can read it
    // later.
    AtomicInteger startIndex = new AtomicInteger();
    LiveData<List<l1_2>> mediaItemsLiveData =
            Transformations.map(MediaRepository.getMediaFiles(),
                    mediaFiles -> collectAudioItems(position, startIndex, mediaFiles));
    mediaItemsLiveData.observe(this, items -> onMediaLoaded(startIndex, items));
  }

  /**
   * player stays null until media has loaded, so every lifecycle call checks for it first.
   */
  @Override protected void onDestroy() {
    if (player != null) {
      player.a();
    }
    super.onDestroy();
  }

  @Override protected void onResume() {
    if (player != null) {
      player.g();
    }
    super.onResume();
  }

  @Override protected void onStop() {
    if (player != null) {
      player.c();
    }
    super.onStop();
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    if (player == null) {
      return false;
    }
    String message;
    int itemId = item.getItemId();
    if (itemId == R.id.action_repeat) {
      // The value toggles between 0 and 1, and the icon and toast follow the new value.
      if (player.R() == 0) {
        player.M(1);
        item.setIcon(R.drawable.repeat_on);
        message = "Repeat mode enabled";
      } else {
        player.M(0);
        item.setIcon(R.drawable.repeat_new);
        message = "Repeat mode disabled";
      }
    } else if (itemId == R.id.action_shuffle) {
      boolean shuffleModeEnabled = player.V();
      player.o(!shuffleModeEnabled);
      // The icon and message describe the state after the toggle, which is the opposite of the
      // value read before it.
      item.setIcon(shuffleModeEnabled ? R.drawable.shuffle_new : R.drawable.shuffle_on);
      message = shuffleModeEnabled ? "Shuffle mode disabled" : "Shuffle mode enabled";
    } else {
      // Other menu items are consumed without a toast.
      return true;
    }
    UiUtils.showToast(PlayMusicActivity.this, message);
    return true;
  }

  private void onNavigateClick(View v) {
    onBackPressed();
  }

  private void onMediaLoaded(AtomicInteger startIndex, List<l1_2> items) {
    // With no audio entries there is nothing to play, so the screen closes.
    if (items.isEmpty()) {
      UiUtils.showToast(PlayMusicActivity.this, "No images available");
      finish();
    } else {
      startPlayer(items, startIndex.get());
    }
  }

  private void loadArtwork() {
    AppCompatImageView thumbView = findViewById(R.id.ivThumb);
    AppCompatImageView defaultAudioView = findViewById(R.id.ivDefaultAudioImg);
    l1_2 selectedItem = player.n();
    if (selectedItem == null || selectedItem.n == null) return;
    String title = nc.c_2.a(selectedItem.n.a.toString());

    binding.toolbar.setTitle(title);
    ImageLoader.with(this).load(new AudioArtwork(selectedItem.n.a.toString())).p0(new e_2<Drawable>() {
      @Override
      public boolean a(c4.q_2 e, Object model, h_2<Drawable> target, boolean isFirstResource) {
        // On failure the default audio image replaces the thumbnail. On success the thumbnail
        // replaces it.
        thumbView.setVisibility(View.GONE);
        defaultAudioView.setVisibility(View.VISIBLE);
        return false;
      }

      @Override
      public boolean b(Drawable resource, Object model, h_2<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        defaultAudioView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        return false;
      }
    }).transition(l4.c_2.n(250)).into(thumbView);
  }

  /**
   * Maps the index of the whole list to an index among audio items only. For [image, audio, audio]
   * with position 2 the result is two items and a start index of 1. If position is a non-audio
   * file, the start index is that of the last audio before it, or -1 if none precedes it. A
   * position past the end leaves it at 0.
   */
  private static List<l1_2> collectAudioItems(int position, AtomicInteger startIndex, List<MediaFile> mediaFiles) {
    List<l1_2> items = l0_2.h();
    int index = 0;
    for (MediaFile item : mediaFiles) {
      if (item.type == MediaType.AUDIO) {
        items.add(l1_2.f(item.path));
      }
      if (position == index) {
        startIndex.set(items.size() - 1);
      }
      index += 1;
    }
    return items;
  }

  private void startPlayer(List<l1_2> items, int startIndex) {
    this.player = new r_2.b_2(this).f();
    binding.playerView.setPlayer(player);
    player.Q(items);
    player.B(startIndex);
    player.k(this);
    player.A(true);
    player.w();
    binding.playerView.setControllerHideOnTouch(false);
    binding.playerView.E();
    player.d();
    // Runs after the items are set, so a current item exists for the title and artwork.
    this.loadArtwork();
  }

  @Override public void z0(d2.f_2 oldPosition, d2.f_2 newPosition, int reason) {
    // Title and artwork refresh only for reason 2. Other position changes keep the current ones.
    if (reason == 2) {
      loadArtwork();
    }
  }
}
