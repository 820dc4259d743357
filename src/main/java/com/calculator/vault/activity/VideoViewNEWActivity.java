/*
 * Plays the repository's videos in a full-screen ExoPlayer view and drives the overlay controls
 * around it. onCreate reads a start position from the intent and observes
 * MediaRepository.getAll(). Each emission is filtered to videos by filterVideos and handed to
 * onVideosLoaded, which builds the VideoPlayer in setupPlayer. Player callbacks then update the
 * loading indicator, error layout, title and time label, and gesture callbacks show the brightness
 * and volume panels. File actions in onClick look up mediaList by the player's current index, so
 * mediaList and the player's item order must stay aligned.
 */
package com.calculator.vault.activity;

import gesture.GestureListener;
import gesture.PlayerGestureHandler;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Transformations;
import androidx.transition.TransitionManager;

import ads.AdManager;

import app.binding.VideoViewBinding;
import app.restore.RestoreFragment;

import rx.RxUtils;

import entity.FileItem;

import com.calculator.vault.player.VerticalSeekBar;
import com.calculator.vault.utility.CommonUtils;
import com.calculator.vault.utility.DialogHelper;
import com.calculator.vault.utility.PreferenceUtils;
import com.calculator.vault.utility.StorageUtils;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.common.collect.Lists;

import dialogs.StoragePathDialog;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import popup.DialogBinder;

import res.R;

import base.BaseActivity;

import listener.ActionListener;
import listener.PermissionCallback;
import listener.SelectionListener;

import systemui.SystemUiController;

import repository.MediaRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import types.ActionResult;
import types.ActionType;
import types.MediaType;

import playback.MediaItem;
import playback.PlaybackError;
import playback.Player;
import playback.VideoPlayer;

import controller.ControllerVisibilityListener;

import io.reactivex.rxjava3.disposables.Disposable;

public class VideoViewNEWActivity extends BaseActivity implements View.OnClickListener, PlayerControlView.VisibilityListener, Player.PlayerListener, ControllerVisibilityListener, GestureListener, SelectionListener, ActionListener{
  /**
   * Video FileItems in the same order as the player's media items. onClick indexes it with
   * player.getCurrentIndex(), so it is assigned only in onVideosLoaded, right before setupPlayer
   * receives the same list.
   */
  private List mediaList;
  /**
   * Index last seen by onPositionDiscontinuity. It starts at 0, so a discontinuity that stays on
   * index 0 does not refresh the title.
   */
  private final AtomicInteger lastWindowIndex = new AtomicInteger();
  private CircularProgressIndicator loadingIndicator;
  private AppCompatImageView lockButton;
  private SystemUiController systemUiController;
  private VideoPlayer player;
  private PlayerView playerView;
  private LinearLayout errorLayout;
  private MaterialTextView titleText;
  private ConstraintLayout rootLayout;
  private FrameLayout overlayLayout;
  private LinearLayout brightnessLayout;
  private LinearLayout volumeLayout;
  private VerticalSeekBar brightnessSeekBar;
  private VerticalSeekBar volumeSeekBar;
  private LinearLayout timeLayout;
  private MaterialTextView timeText;
  /**
   * Pending timer that hides the lock button after 4 seconds. It is disposed before each new
   * timer, when the lock button is clicked and in onDestroy.
   */
  private Disposable hideDisposable;
  /**
   * Only the size is read: onClick cycles the PlayerView resize mode modulo 5.
   */
  private final List resizeModes = Lists.newArrayList(
          0,
          1,
          2,
          3,
          4);
  private ConstraintLayout controlsContainer;
  /**
   * Set by a CANCELLED export result and cleared by the next RELEASED one.
   */
  private boolean exportCancelled;
  /**
   * Must run after setContentView. Every click listener registered here is this activity, and
   * onClick dispatches by view id.
   */
  private void initViews() {
    titleText = findViewById(R.id.name_text);
    errorLayout = findViewById(R.id.error_layout);
    playerView = findViewById(R.id.player_view);
    loadingIndicator = findViewById(R.id.loading_indicator);
    brightnessLayout = findViewById(R.id.brightness_layout);
    volumeLayout = findViewById(R.id.volume_layout);
    timeLayout = findViewById(R.id.time_layout);
    brightnessSeekBar = findViewById(R.id.brightness_seek_bar);
    volumeSeekBar = findViewById(R.id.volume_seek_bar);
    timeText = findViewById(R.id.time_text);
    rootLayout = findViewById(R.id.root_layout);
    overlayLayout = findViewById(R.id.overlay_layout);
    controlsContainer = findViewById(R.id.controls_container);
    controlsContainer.setOnClickListener(this);
    lockButton = findViewById(R.id.lock_button);
    lockButton.setOnClickListener(this);
    findViewById(R.id.report_button).setOnClickListener(this);
    findViewById(R.id.share_button).setOnClickListener(this);
    findViewById(R.id.delete_button).setOnClickListener(this);
    findViewById(R.id.detail_button).setOnClickListener(this);
    findViewById(R.id.resize_button).setOnClickListener(this);
    findViewById(R.id.exit_button).setOnClickListener(this);
    findViewById(R.id.volume_button).setOnClickListener(this);
    findViewById(R.id.rotate_button).setOnClickListener(this);
  }
  /**
   * The repository LiveData may emit more than once, so an existing player is released before the
   * field is replaced. This means only one player holds resources at a time.
   */
  private void setupPlayer(final List items, final int startIndex) {
    // Guava's Lists.transform returns a lazy view, so toMediaItem runs whenever an element is read
    // rather than once here.
    final List mediaItems = Lists.transform(items, input -> toMediaItem((FileItem) input));
    if (player != null) {
      player.release();
    }
    // Seek back and forward each move 10000 ms, i.e. 10 seconds.
    player = new VideoPlayer.Builder(this)
            .seekBackIncrement(10000L)
            .seekForwardIncrement(10000L)
            .build();
    player.setRepeatMode(2);
    player.setPlaybackMode(1);
    player.setMediaItems(mediaItems);
    // startIndex is the index in the filtered video list computed by filterVideos, not the
    // position from the intent.
    player.setCurrentIndex(startIndex);
    playerView.setPlayer(player);
    playerView.hideController();
    playerView.setControllerVisibilityListener(this);
    player.addListener(this);
    player.addPositionListener(this);
    player.play();
    // Touches on the overlay frame go to the gesture handler, which calls back into this
    // activity's GestureListener methods.
    final PlayerGestureHandler gestureHandler = new PlayerGestureHandler(this, this, player);
    final View overlayFrameLayout = playerView.getOverlayFrameLayout();
    if (overlayFrameLayout != null) {
      overlayFrameLayout.setOnTouchListener(gestureHandler);
    }
    // Clicks on the overlay frame show or hide the controller through togglePlayback.
    playerView.getOverlayFrameLayout().setOnClickListener(this::togglePlayback);
  }
  /**
   * Runs before setContentView in onCreate. The bar flags and the short-edges cutout mode let the
   * video draw behind the system bars and into a display cutout.
   */
  private void setupWindow() {
    final Window window = getWindow();
    if (CommonUtils.isSdkVersion(Build.VERSION_CODES.KITKAT)) {
      window.addFlags(
              WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                      | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
      );
    }
    if (CommonUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
      window.getAttributes().layoutInDisplayCutoutMode =
              WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
    CommonUtils.setStatusBarColorFromHex(this, "#66000000");
    CommonUtils.setNavigationBarColorFromHex(this, "#66000000");
    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    systemUiController = new SystemUiController(
            this,
            3,
            2, null
    );
    systemUiController.show();
  }
  private static MediaItem toMediaItem(final FileItem item) {
    return MediaItem.fromUri(Uri.parse(item == null ? null : item.path));
  }
  private void togglePlayback(final View view) {
    if (playerView.isControllerVisible()) {
      playerView.hideController();
    } else {
      playerView.showController();
    }
  }
  /**
   * Returns only the VIDEO items and writes into fileIndex the list index of the last video at or
   * before position. For items [video, photo, video], position 1 gives [video, video] with
   * fileIndex 0, and position 2 gives fileIndex 1. If no video comes at or before position,
   * fileIndex becomes -1. If position is past the end, fileIndex keeps its previous value.
   */
  private static List filterVideos(
          final int position,
          final AtomicInteger fileIndex,
          final List items) {
    final List videos = Lists.newArrayList();
    int currentIndex = 0;
    for (final FileItem item : (List<FileItem>) items) {
      if (item.type == MediaType.VIDEO) {
        videos.add(item);
      }
      if (position == currentIndex) {
        fileIndex.set(videos.size() - 1);
      }
      currentIndex++;
    }
    return videos;
  }
  /**
   * Runs on every repository emission. An empty result shows a toast and closes the screen;
   * otherwise the player is rebuilt at the computed index.
   */
  private void onVideosLoaded(
          final AtomicInteger fileIndex,
          final List videos) {
    mediaList = videos;
    if (videos.isEmpty()) {
      CommonUtils.showToast(this, "No videos available");
      finish();
    } else {
      setupPlayer(videos, fileIndex.get());
      updateTitle();
    }
  }
  private static void dismissDialog(final Dialog dialog, final View v) {
    dialog.dismiss();
  }
  private static void showDialog(final Dialog dialog, final Boolean result) {
    dialog.show();
  }
  private void hideLockButton(final Boolean autoHide) {
    lockButton.setVisibility(View.GONE);
  }
  /**
   * Disposing first keeps a single pending timer, so repeated taps restart the 4-second countdown
   * instead of stacking timers. When the timer fires, it hides only the lock button.
   */
  private void scheduleAutoHide() {
    RxUtils.dispose(hideDisposable);
    hideDisposable =
            Observable.just(Boolean.TRUE)
                    .delay(4L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(autoHide -> hideLockButton(autoHide));
  }
  /**
   * Hides any previous error, then derives the title from the current item's URI path. For
   * example, a path ending in /clip.mp4 becomes clip.mp4. Any exception is swallowed, which leaves
   * the old title in place.
   */
  private void updateTitle() {
    try {
      errorLayout.setVisibility(View.GONE);
      final MediaItem currentItem = player.getCurrentMediaItem();
      if (currentItem != null && currentItem.localConfiguration != null) {
        final String fileName = URLUtil.guessFileName(
                currentItem.localConfiguration.uri.getPath(),
                null,
                null
        );
        titleText.setText(fileName);
      }
    } catch (Exception ignored) {
    }
  }
  /**
   * Hides the brightness, volume and time panels together.
   */
  @Override
  public void hideControls() {
    brightnessLayout.setVisibility(View.GONE);
    volumeLayout.setVisibility(View.GONE);
    timeLayout.setVisibility(View.GONE);
  }
  /**
   * Refreshes the title only when the current index actually changes. If the index moves from 2 to
   * 3, getAndSet returns 2 and the title updates; a seek within index 3 returns 3 and does
   * nothing.
   */
  @Override
  public void onPositionDiscontinuity(
          final Player.PositionInfo oldPosition,
          final Player.PositionInfo newPosition,
          final int reason) {
    final int windowIndex = player.getCurrentIndex();
    if (windowIndex != lastWindowIndex.getAndSet(windowIndex)) {
      updateTitle();
    }
  }
  /**
   * RESULT_OK is set for every export result, including a cancel. After a cancel, that export's
   * RELEASED does not close the activity; a later export's does.
   */
  @Override
  public void onExportResult(
          final ActionType type,
          final ActionResult result) {
    if (type == ActionType.EXPORT) {
      // Every export result, including a cancel, marks the activity result OK before the cancel
      // and release handling below.
      setResult(RESULT_OK);
      if (result == ActionResult.CANCELLED) {
        exportCancelled = true;
      }
      if (result == ActionResult.RELEASED) {
        // A cancel keeps the screen open for that export only.
        if (!exportCancelled) finish();
        exportCancelled = false;
      }
    }
  }
  /**
   * RestoreFragment is created and shown only from the permission-granted callback.
   */
  @Override
  public void exportWithPermission(final String dest, final List list) {
    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
      @Override
      public void onPermissionGranted() {
        RestoreFragment.newInstance(dest, list)
                .show(getSupportFragmentManager(), null);
      }
    });
  }
  /**
   * The paused overlay appears only when playback is not requested and the window has focus. The
   * screen is kept on only while playWhenReady is true.
   */
  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    overlayLayout.setVisibility(
            !playWhenReady && hasWindowFocus() ? View.VISIBLE : View.GONE
    );
    rootLayout.setKeepScreenOn(playWhenReady);
  }
  /**
   * Shows the position/duration label on every update. Only user-originated progress is applied
   * back to the player as a seek.
   */
  @Override
  public void onProgressUpdate(
          boolean fromUser,
          long positionMs,
          long durationMs) {
    String position = CommonUtils.formatDuration(positionMs, false);
    String duration = CommonUtils.formatDuration(durationMs, false);
    String progress = position + "/" + duration;
    timeText.setText(progress);
    timeLayout.setVisibility(View.VISIBLE);
    if (fromUser) {
      player.seekTo(positionMs);
    }
  }
  /**
   * The preference is cleared first, so onCreate shows this dialog once. The dialog appears after
   * a 1500 ms delay, and the delay's Disposable is handed to DialogBinder along with the dialog.
   */
  void showSuggestionDialog() {
    PreferenceUtils.putBoolean(
            "showSuggestion", false
    );
    final VideoViewBinding binding = VideoViewBinding.inflate(getLayoutInflater());
    final Dialog dialog =
            new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialog.setCanceledOnTouchOutside(false);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    );
    dialog.setContentView(binding.getRoot());
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    binding.dismissButton.setOnClickListener(v -> dismissDialog(dialog, v));
    final Disposable disposable =
            RxUtils.delay(1500L, dummy -> showDialog(dialog, dummy));
    DialogBinder.attachDisposable(this, dialog, disposable);
  }
  /**
   * The controller is hidden so it does not cover the volume panel.
   */
  @Override
  public void showVolumeControl(final int progress) {
    playerView.hideController();
    volumeLayout.setVisibility(View.VISIBLE);
    volumeSeekBar.setProgress(progress);
  }
  /**
   * System UI is hidden while the player controller is visible and shown again when the controller
   * goes away.
   */
  @Override
  public void onVisibilityChange(int visibility) {
    if (visibility == View.VISIBLE) {
      systemUiController.hide();
    } else {
      systemUiController.show();
    }
  }
  @Override
  public void onPlaybackStateChanged(int state) {
    loadingIndicator.setVisibility(
            state == 2 ? View.VISIBLE : View.GONE
    );
    if (state != 1) {
      errorLayout.setVisibility(View.GONE);
    }
  }
  @Override
  public void showBrightnessControl(final int progress, final int max) {
    playerView.hideController();
    brightnessLayout.setVisibility(View.VISIBLE);
    brightnessSeekBar.setProgress(progress);
  }
  @Override
  public void onPlaybackError(PlaybackError error) {
    errorLayout.setVisibility(View.VISIBLE);
    CommonUtils.showToast(this, "Sorry can't play this video");
  }
  /**
   * The interstitial is requested before the default back handling closes the activity.
   */
  @Override
  public void onBackPressed() {
    AdManager.showInterstitial(this, null);
    super.onBackPressed();
  }
  @Override
  public void onClick(View view) {
    int buttonId = view.getId();
    if (buttonId == R.id.exit_button) {
      finish();
    } else if (buttonId == R.id.resize_button) {
      // Steps through modes 0 to 4 and wraps. For example, mode 4 gives (4 + 1) % 5 = 0.
      final int currentMode = playerView.getResizeMode();
      final int newMode = (currentMode + 1) % resizeModes.size();
      playerView.setResizeMode(newMode);
    } else if (buttonId == R.id.report_button) {
      if (player != null) player.play();
    } else if (buttonId == R.id.rotate_button) {
      playerView.hideController();
      playerView.setUseController(false);
      lockButton.setVisibility(View.VISIBLE);
      controlsContainer.setVisibility(View.VISIBLE);
      scheduleAutoHide();
    } else if (buttonId == R.id.lock_button) {
      RxUtils.dispose(hideDisposable);
      lockButton.setVisibility(View.GONE);
      controlsContainer.setVisibility(View.GONE);
      playerView.setUseController(true);
      playerView.showController();
    } else if (buttonId == R.id.controls_container) {
      TransitionManager.beginDelayedTransition(controlsContainer);
      final boolean hide = lockButton.getVisibility() == View.VISIBLE;
      lockButton.setVisibility(hide ? View.GONE : View.VISIBLE);
      if (!hide) {
        scheduleAutoHide();
      }
    } else if (mediaList != null && player != null) {
      final int currentIndex = player.getCurrentIndex();
      final FileItem currentItem = (FileItem) mediaList.get(currentIndex);
      if (buttonId == R.id.share_button) {
        final List items = Lists.newArrayList(currentItem);
        CommonUtils.shareFiles(this, items);
      } else if (buttonId == R.id.delete_button) {
        final StoragePathDialog dialog =
                StoragePathDialog.newInstance(Lists.newArrayList(currentItem));
        dialog.show(getSupportFragmentManager(), null);
      } else if (buttonId == R.id.volume_button) {
        try {
          final Uri uri = StorageUtils.getFileUri(this, new File(currentItem.path));
          final Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setDataAndType(uri, "video/*");
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          startActivity(intent);
        } catch (Exception ignored) {
          CommonUtils.showToast(this, "No apps to handle action");
        }
      } else if (buttonId == R.id.detail_button) {
        DialogHelper.showDetailsDialog(this, currentItem);
      }
    }
  }
  /**
   * setupWindow must precede setContentView, and initViews must follow it. The intent's position
   * indexes the full repository list and is translated to a video index by filterVideos.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupWindow();
    setContentView(R.layout.activity_video_view_new);
    initViews();

    boolean suggestion =
            PreferenceUtils.getBoolean("showSuggestion", true);
    if (suggestion) {
      showSuggestionDialog();
    }
    final int startIndex = getIntent().getIntExtra("position", 0);
    final AtomicInteger fileIndex = new AtomicInteger();
    Transformations
            .map(
                    MediaRepository.getAll(),
                    items -> filterVideos(startIndex, fileIndex, (List) items)
            ).observe(
                    this,
                    videos -> onVideosLoaded(fileIndex, (List) videos)
            );
  }
  @Override
  protected void onDestroy() {
    // The auto-hide timer is disposed and this listener removed before the player is released, so
    // no callback reaches the destroyed activity.
    RxUtils.dispose(hideDisposable);
    if (player != null) {
      player.removeListener(this);
      player.release();
    }
    super.onDestroy();
  }
  @Override
  protected void onResume() {
    if (player != null) {
      player.resume();
    }
    super.onResume();
  }
  @Override
  public void onWindowFocusChanged(boolean windowFocused) {
    super.onWindowFocusChanged(windowFocused);
    try {
      if (isFinishing()) {
        return;
      }
      if (!windowFocused) {
        overlayLayout.setVisibility(View.GONE);
      }
      if (windowFocused) {
        player.resume();
      } else {
        player.pause();
      }
    } catch (Exception ignored) {
    }
  }
}
