/*
 * Plays the audio entries of the shared media list in an ExoPlayer, starting from the entry picked
 * by the intent's "position". onCreate maps the MediaRepository LiveData through buildPlaylist,
 * which also writes the start index as a side effect. handleMediaList then either closes the
 * screen on an empty playlist or starts playback. The activity listens to the player so that track
 * changes update the toolbar title and the cover art loaded through Glide. Playback resumes in
 * onResume, pauses in onStop and is released in onDestroy, and the menu toggles repeat-one and
 * shuffle.
 */
package com.calculator.vault.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Transformations;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calculator.vault.utility.CommonUtils;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import ads.AdManager;

import app.binding.PlayerBinding;

import model.FileItem;

import types.MediaType;

import loader.AudioCover;

import res.DrawableIds;
import res.ResourceIds;

import data.MediaRepository;

import base.BaseActivity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayMusicActivity extends BaseActivity
    implements Player.Listener, Toolbar.OnMenuItemClickListener {
  private PlayerBinding binding;

  /**
   * Null until a non-empty playlist arrives, which is why each lifecycle method and the menu
   * handler check it first.
   */
  private ExoPlayer player;

  private void onNavigationClick(View view) {
    onBackPressed();
  }

  // Keeps only audio items and maps the selected position into the filtered list.
  private static List buildPlaylist(int position, AtomicInteger startIndex, List mediaFiles) {
    List items = Lists.newArrayList();
    // If position lies past the end of the list, startIndex is never set and keeps its earlier
    // value, which is 0 from onCreate.
    int i = 0;
    for (FileItem file : (List<FileItem>) mediaFiles) {
      if (file.type == MediaType.AUDIO) {
        items.add(MediaItem.fromUri(file.path));
      }
      // This is checked after the add. Example: for [audio, image, audio] with position 2,
      // startIndex becomes 1. A selected non-audio item maps to the last audio entry before it, or
      // to -1 if there is none.
      if (position == i) {
        startIndex.set(items.size() - 1);
      }
      i++;
    }
    return items;
  }

  /**
   * Runs on every emission of the mapped LiveData, using the index that buildPlaylist wrote just
   * before.
   */
  private void handleMediaList(AtomicInteger startIndex, List items) {
    if (items.isEmpty()) {
      CommonUtils.showToast(this, "No images available");
      finish();
    } else {
      startPlayback(items, startIndex.get());
    }
  }

  private void updateCover() {
    AppCompatImageView view = findViewById(ResourceIds.coverImage);
    AppCompatImageView placeholder = findViewById(ResourceIds.coverPlaceholder);
    MediaItem item = player.getCurrentMediaItem();
    // Title and cover are only updated when there is a current item with a local configuration to
    // take the URI from.
    if (item != null && item.localConfiguration != null) {
      String name =
          Files.getNameWithoutExtension(item.localConfiguration.uri.toString());
      binding.toolbar.setTitle(name);
      Glide.with(this).load(new AudioCover(item.localConfiguration.uri.toString()))
          .listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException exception, Object model,
                Target target, boolean isFirstResource) {
              // On failure the cover view is hidden and the placeholder shown. Returning false
              // leaves Glide's own failure handling in place.
              view.setVisibility(View.GONE);
              placeholder.setVisibility(View.VISIBLE);
              return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target,
                DataSource dataSource, boolean isFirstResource) {
              return showLoadedImage(
                  (Drawable) resource,
                  model,
                  target,
                  dataSource,
                  isFirstResource);
            }

            public boolean showLoadedImage(Drawable drawable, Object model,
                Target target, DataSource dataSource,
                boolean isFirstResource) {
              placeholder.setVisibility(View.GONE);
              view.setVisibility(View.VISIBLE);
              // Returning false lets Glide put the drawable into the view, with the cross-fade set
              // below.
              return false;
            }
          }).transition(DrawableTransitionOptions.withCrossFade(250)).into(view);
    }
  }

  private void startPlayback(List items, int startIndex) {
    // Creates a new player for the given playlist and attaches it to the player view.
    this.player = new ExoPlayer.Builder(this).build();
    binding.playerView.setPlayer(this.player);
    player.setMediaItems(items);
    // Chooses the starting track by index before prepare, so playback begins there instead of at
    // the first item.
    player.seekToDefaultPosition(startIndex);
    // The listener is added after the initial seek, so that seek does not reach
    // onPositionDiscontinuity.
    player.addListener(this);
    player.setPlayWhenReady(true);
    player.prepare();
    // Keeps the controls on screen when the view is touched.
    binding.playerView.setControllerHideOnTouch(false);
    binding.playerView.showController();
    player.play();
    // Because the initial seek happens before the listener is added, the first title and cover are
    // set here.
    updateCover();
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition,
      int reason) {
    // A move to the next track or a seek refreshes the title and cover. A seek adjustment or a
    // skipped or removed item leaves them as they are.
    if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION || reason == Player.DISCONTINUITY_REASON_SEEK) {
      updateCover();
    }
  }

  @Override
  public void finish() {
    super.finish();
    AdManager.showInterstitial(this, null);
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    this.binding = PlayerBinding.inflate(this.getLayoutInflater());
    this.setContentView(binding.getRoot());
    binding.toolbar.setNavigationOnClickListener(this::onNavigationClick);
    binding.toolbar.setOnMenuItemClickListener(this);
    // Defaults to 0 when the caller gave no position.
    int position = getIntent().getIntExtra("position", 0);
    // Shared by the map function, which writes it, and the observer, which reads it. This works
    // because each emission is mapped before it is delivered.
    AtomicInteger trackIndex = new AtomicInteger();
    Transformations.map(MediaRepository.getMediaList(),
        (mediaFiles) -> buildPlaylist(position, trackIndex, (List) mediaFiles))
        .observe(this, (playlist) -> handleMediaList(trackIndex, (List) playlist));
  }

  @Override
  protected void onDestroy() {
    if (this.player != null) {
      // Frees the player's resources before the activity goes away.
      this.player.release();
    }

    super.onDestroy();
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (this.player == null) {
      // Returns false while no playlist has started, so menu clicks are not consumed.
      return false;
    } else {
      int itemId = item.getItemId();
      String message;
      if (itemId == ResourceIds.menuRepeat) {
        // Switches only between OFF and ONE, so any other mode also turns into OFF.
        if (player.getRepeatMode() == Player.REPEAT_MODE_OFF) {
          player.setRepeatMode(Player.REPEAT_MODE_ONE);
          message = "Repeat mode enabled";
          item.setIcon(DrawableIds.icRepeatOn);
        } else {
          player.setRepeatMode(Player.REPEAT_MODE_OFF);
          message = "Repeat mode disabled";
          item.setIcon(DrawableIds.icRepeatOff);
        }
      } else {
        if (itemId != ResourceIds.menuShuffle) {
          // Other menu items are consumed without a toast or a change.
          return true;
        }

        // The old value is read before flipping it, so the message and icon match the new mode.
        boolean shuffleEnabled = player.getShuffleModeEnabled();
        player.setShuffleModeEnabled(!shuffleEnabled);
        if (shuffleEnabled) {
          message = "Shuffle mode disabled";
          item.setIcon(DrawableIds.icShuffleOff);
        } else {
          message = "Shuffle mode enabled";
          item.setIcon(DrawableIds.icShuffleOn);
        }
      }

      CommonUtils.showToast(this, message);
      return true;
    }
  }

  @Override
  protected void onResume() {
    if (this.player != null) {
      // Resumes playback whenever the screen comes back, if a player exists.
      this.player.play();
    }

    super.onResume();
  }

  @Override
  protected void onStop() {
    if (this.player != null) {
      // Pauses in onStop, so the music does not keep playing while the activity is hidden.
      this.player.pause();
    }

    super.onStop();
  }
}
