/*
 * Plays every audio entry of the vault's media list as one ExoPlayer playlist, starting from the
 * caller's "position" extra. onCreate maps MediaRepository.getAllMedia() through
 * collectAudioItems, which also records the start index in a shared AtomicInteger, and the
 * observer hands both to startPlayer or closes the screen when no audio exists. The activity
 * listens to the player so each track change reloads title and artwork. Playback resumes in
 * onResume, pauses in onStop and the player is released in onDestroy.
 */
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
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calculator.vault.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import imaging.ImageLoader;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import manager.MediaRepository;

import model.VaultFile;

import model.MediaType;

import databinding.ActivityPlayMusicBinding;

public class PlayMusicActivity extends BaseActivity implements Player.Listener, Toolbar.OnMenuItemClickListener {
  private ActivityPlayMusicBinding binding;
  private ExoPlayer player;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.binding = ActivityPlayMusicBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    binding.toolbar.setNavigationOnClickListener(this::onNavigateClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    int position = getIntent().getIntExtra("position", 0);
    // A mutable holder, since lambdas capture only effectively final locals; the map function sets
    // it before the observer that reads it gets the mapped list.
    AtomicInteger startIndex = new AtomicInteger();
    LiveData<List<MediaItem>> mediaItemsLiveData =
            Transformations.map(MediaRepository.getAllMedia(),
                    mediaFiles -> collectAudioItems(position, startIndex, mediaFiles));
    mediaItemsLiveData.observe(this, items -> onMediaLoaded(startIndex, items));
  }

  @Override protected void onDestroy() {
    if (player != null) {
      player.release();
    }
    super.onDestroy();
  }

  @Override protected void onResume() {
    if (player != null) {
      player.play();
    }
    super.onResume();
  }

  @Override protected void onStop() {
    if (player != null) {
      player.pause();
    }
    super.onStop();
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    // Before the media list loads there is no player, so the click is left unhandled.
    if (player == null) {
      return false;
    }
    String message;
    int itemId = item.getItemId();
    if (itemId == R.id.action_repeat) {
      // Only OFF switches to repeat-one; any other mode, repeat-all included, switches to OFF.
      if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        item.setIcon(R.drawable.repeat_on);
        message = "Repeat mode enabled";
      } else {
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        item.setIcon(R.drawable.repeat_new);
        message = "Repeat mode disabled";
      }
    } else if (itemId == R.id.action_shuffle) {
      boolean shuffleModeEnabled = player.getShuffleModeEnabled();
      player.setShuffleModeEnabled(!shuffleModeEnabled);
      // Icon and toast are picked from the old value, so they describe the new state: if shuffle
      // was on, it is now off and shows shuffle_new.
      item.setIcon(shuffleModeEnabled ? R.drawable.shuffle_new : R.drawable.shuffle_on);
      message = shuffleModeEnabled ? "Shuffle mode disabled" : "Shuffle mode enabled";
    } else {
      return true;
    }
    UiUtils.showToast(PlayMusicActivity.this, message);
    return true;
  }

  private void onNavigateClick(View v) {
    onBackPressed();
  }

  private void onMediaLoaded(AtomicInteger startIndex, List<MediaItem> items) {
    if (items.isEmpty()) {
      UiUtils.showToast(PlayMusicActivity.this, "No audio available");
      finish();
    } else {
      startPlayer(items, startIndex.get());
    }
  }

  private void loadArtwork() {
    AppCompatImageView thumbView = findViewById(R.id.ivThumb);
    AppCompatImageView defaultAudioView = findViewById(R.id.ivDefaultAudioImg);
    MediaItem selectedItem = player.getCurrentMediaItem();
    // With no current item or no local URI, title and artwork keep their last values.
    if (selectedItem == null || selectedItem.localConfiguration == null) return;
    // The title is the URI's last segment without its extension, so ".../song.mp3" becomes "song".
    String title = Files.getNameWithoutExtension(selectedItem.localConfiguration.uri.toString());

    binding.toolbar.setTitle(title);
    ImageLoader.with(this).load(new AudioArtwork(selectedItem.localConfiguration.uri.toString())).listener(new RequestListener<Drawable>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // On failure the default audio image replaces the thumbnail. On success the thumbnail
        // replaces it. Invisible, not gone: a gone view gets no size, and the next track's load
        // would wait for one.
        thumbView.setVisibility(View.INVISIBLE);
        defaultAudioView.setVisibility(View.VISIBLE);
        // Returning false leaves Glide's usual handling of the target in place.
        return false;
      }

      @Override
      public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        defaultAudioView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        return false;
      }
    }).transition(DrawableTransitionOptions.withCrossFade(250)).into(thumbView);
  }

  /**
   * position indexes the full media list, images included, but startIndex must index the
   * audio-only list, so it becomes the audio count so far minus one, the last audio entry at or
   * before position. For [image, audio A, image, audio B], position 2 gives 0 (A) and position 3
   * gives 1 (B); a position past the end leaves it at 0.
   */
  private static List<MediaItem> collectAudioItems(int position, AtomicInteger startIndex, List<VaultFile> mediaFiles) {
    List<MediaItem> items = Lists.newArrayList();
    int index = 0;
    for (VaultFile item : mediaFiles) {
      if (item.type == MediaType.AUDIO) {
        items.add(MediaItem.fromUri(item.path));
      }
      if (position == index) {
        startIndex.set(items.size() - 1);
      }
      index += 1;
    }
    return items;
  }

  private void startPlayer(List<MediaItem> items, int startIndex) {
    this.player = new ExoPlayer.Builder(this).build();
    binding.playerView.setPlayer(player);
    player.setMediaItems(items);
    // The seek takes a playlist index, picking the first track before prepare starts loading.
    player.seekToDefaultPosition(startIndex);
    player.addListener(this);
    player.setPlayWhenReady(true);
    player.prepare();
    // Controls stay on screen, since a tap no longer hides them.
    binding.playerView.setControllerHideOnTouch(false);
    binding.playerView.showController();
    player.play();
    // Runs after the seek so getCurrentMediaItem is the starting track.
    this.loadArtwork();
  }

  @Override public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    // Title and artwork refresh for every reason: the next track, a seek to another one, ...
    loadArtwork();
  }
}
