/*
 * Shows the vault's videos full screen in an ExoPlayer playlist. onCreate observes the media
 * repository, filterVideos keeps only videos, and onVideosLoaded rebuilds the player on each
 * emission, starting at the video picked by the intent's position. Touch gestures on the player
 * overlay report back through the GestureListener callbacks, which drive the volume, brightness
 * and seek panels, while lock mode turns the controller off. The share, restore, open-with and
 * details buttons act on the current item, found by the player's current index into videos, so
 * that list must keep the playlist's order. Playback follows window focus and onResume, a banner
 * shows while paused, an interstitial loads after a delay and shows on back, and export results
 * arrive in onAction.
 */
package calculator.activity;

import base.BaseActivity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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

import action.ActionResult;
import action.ActionType;

import calculator.other.LeakHelper;
import calculator.player.VerticalSeekBar;
import calculator.utility.UiUtils;
import calculator.utility.DialogUtils;
import calculator.utility.StorageUtils;
import calculator.utility.PrefUtils;

import com.calculator.vault.R;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textview.MaterialTextView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.common.collect.Lists;

import databinding.SuggestionDialogBinding;

import model.MediaType;

import export.ExportDialog;

import gesture.GestureListener;
import gesture.PlayerTouchListener;

import overlay.OverlayController;

import listener.ActionListener;
import listener.FileActionListener;
import listener.PermissionCallback;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import model.VaultFile;

import manager.MediaRepository;

import dialog.RestoreDialog;

import rx.RxUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

public class VideoViewNEWActivity extends BaseActivity implements View.OnClickListener , PlayerControlView.VisibilityListener , Player.Listener , AnalyticsListener , GestureListener , FileActionListener , ActionListener {
    private PlayerView playerView;
    private ExoPlayer player;
    private LinearLayout llVolumeBar;
    private LinearLayout llBrightnessBar;
    private LinearLayout llSeek;
    private LinearLayout llError;
    private VerticalSeekBar volumeSeekBar;
    private VerticalSeekBar brightnessSeekBar;
    private CircularProgressIndicator pbLoading;
    private MaterialTextView tvSeekPosition;
    private ConstraintLayout clRoot;
    private FrameLayout adLayout;
    private MaterialTextView tvTitle;
    private ConstraintLayout lockToggle;
    private AppCompatImageView ivUnlock;
    /**
     * Index of the last item seen by onPositionDiscontinuity, starting at 0, so the title is
     * refreshed only when the item really changes.
     */
    private final AtomicInteger lastWindowIndex = new AtomicInteger();
    /**
     * Only the size of this list is read, as the modulus that cycles through the player view's
     * five resize modes.
     */
    private final List<Integer> resizeModes = Lists.newArrayList(new Integer[]{0, 1, 2, 3, 4});
    /**
     * The same list the current playlist was built from, in the same order, so a player item index
     * is also an index here.
     */
    private List<VaultFile> videos;
    /**
     * Pending auto-hide of the unlock button. It is disposed before each reschedule, on unlock and
     * in onDestroy.
     */
    private Disposable hideOverlayTask;
    private InterstitialAd interstitialAd;
    /**
     * Set by a CANCELLED export event and cleared at that export's RELEASED event.
     */
    private boolean exportCancelled;
    private OverlayController focusHelper;


    /**
     * Must run after setContentView. Every button that routes to onClick is registered here, and
     * lockToggle and ivUnlock are also kept as fields for the lock mode.
     */
    private void initViews() {
        tvTitle = findViewById(R.id.tvTitle);
        llError = findViewById(R.id.llError);
        playerView = findViewById(R.id.playerView);
        pbLoading = findViewById(R.id.pbLoading);
        llVolumeBar = findViewById(R.id.llVolumeBar);
        llBrightnessBar = findViewById(R.id.llBrightnessBar);
        llSeek = findViewById(R.id.llSeek);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        brightnessSeekBar = findViewById(R.id.brightnessSeekBar);
        tvSeekPosition = findViewById(R.id.tvSeekPosition);
        clRoot = findViewById(R.id.clRoot);
        adLayout = findViewById(R.id.adLayout);
        lockToggle = findViewById(R.id.lockToggle);
        lockToggle.setOnClickListener(this);
        ivUnlock = findViewById(R.id.ivUnlock);
        ivUnlock.setOnClickListener(this);
        findViewById(R.id.exoSize).setOnClickListener(this);
        findViewById(R.id.btRetry).setOnClickListener(this);
        findViewById(R.id.ivLock).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
        findViewById(R.id.ivRestore).setOnClickListener(this);
        findViewById(R.id.ivOpenWith).setOnClickListener(this);
        findViewById(R.id.ivDetails).setOnClickListener(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPlayer(List<VaultFile> videos, int windowIndex) {
        // Guava's transform returns a view that maps each VaultFile to a MediaItem built from its
        // path.
        var mediaItems = Lists.transform(videos, VideoViewNEWActivity::toMediaItem);
        var oldPlayer = this.player;
        // Releasing the previous player first matters because this method runs again on every
        // repository emission, and each new player gets its own listeners.
        if (oldPlayer != null) oldPlayer.release();
        // The back and forward seek steps are 10 seconds each.
        this.player = new ExoPlayer.Builder(this)
                .setSeekBackIncrementMs(10000L)
                .setSeekForwardIncrementMs(10000L)
                .build();
        var player = this.player;
        // With repeat-all, playback wraps from the last video back to the first instead of
        // stopping.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
        player.setMediaItems(mediaItems);
        // Starts the chosen video at its default position rather than where it was last left.
        player.seekToDefaultPosition(windowIndex);
        playerView.setPlayer(player);
        playerView.hideController();
        playerView.setControllerVisibilityListener(this);
        player.addListener(this);
        player.addAnalyticsListener(this);
        // The touch listener needs the new player, so it is replaced on each rebuild together with
        // the player.
        player.prepare();
        // Setup overlay touch gestures (volume, brightness, seek)
        var overlayTouchListener = new PlayerTouchListener(this, this, player);
        var overlayFrameLayout = playerView.getOverlayFrameLayout();
        if (overlayFrameLayout != null) {
            overlayFrameLayout.setOnTouchListener(overlayTouchListener);
        }
        // Tapping the overlay toggles the controller
        playerView.getOverlayFrameLayout().setOnClickListener(this::togglePlayback);
    }

    /**
     * Called before setContentView in onCreate. From KitKat the status and navigation bars are
     * translucent, and from Android P the video may extend into display-cutout areas on the short
     * edges.
     */
    private void setupWindow() {
        var window = getWindow();
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        if (UiUtils.isSdkAtLeast(Build.VERSION_CODES.P)) {
            window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        UiUtils.setStatusBarColor(this, "#66000000");
        UiUtils.setNavigationBarColor(this, "#66000000");
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The overlay controller starts hidden. onVisibilityChange then shows and hides it with
        // the player controller.
        focusHelper = new OverlayController(this, 3, 2, null);
        focusHelper.hide();
    }

    private static MediaItem toMediaItem(VaultFile v) {
        // The stored path string is parsed as the item's URI. updateTitle later reads that URI's
        // path back to build the title.
        return MediaItem.fromUri(Uri.parse(v == null ? null : v.path));
    }


    private void togglePlayback(View v) {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        } else {
            playerView.showController();
        }
    }

    // Keeps only videos and maps the requested position to its index in the filtered list
    private static List filterVideos(int pos, AtomicInteger windowIndex, List videos) {
        var videosList = Lists.newArrayList();
        int i = 0;
        for (var x : (List<VaultFile>) videos) {
            if (x.type == MediaType.VIDEO) {
                videosList.add(x);
            }
            if (pos == i) {
                // Reading the size right after the optional add gives the filtered index of the
                // item at pos.
                windowIndex.set(videosList.size() - 1);
            }
            i++;
        }
        return videosList;
    }

    /**
     * Runs on every emission of the file list, so the player can be rebuilt several times.
     * setupPlayer handles any existing player first. An empty list closes the screen. A later list
     * keeps the video on screen, or starts at its first video when that one is gone.
     */
    private void onVideosLoaded(AtomicInteger windowIndex, List list) {
        if (player != null) {
            // Each new item is rebuilt from its path and matched against the playing item by
            // MediaItem equality. A miss gives -1, and max turns that into 0.
            windowIndex.set(Math.max(0, Lists.transform(list, VideoViewNEWActivity::toMediaItem).indexOf(player.getCurrentMediaItem())));
        }
        // Assigned before the empty check, so onClick's null guard passes but the list is empty
        // when the screen is finishing.
        videos = list;
        if (list.isEmpty()) {
            UiUtils.showToast(this, "No videos available");
            finish();
        }else {
            setupPlayer(list, windowIndex.get());
            updateTitle();
        }
    }

    private void setInterstitialAd(InterstitialAd ad) {
        interstitialAd = ad;
    }


    private void loadInterstitialAd(Boolean b) {
        var adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
        // The loaded ad is stored through setInterstitialAd, and onBackPressed shows it.
        AdManager.loadInterstitial(this, adUnitId, this::setInterstitialAd);
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    private static void showDialog(Dialog dialog, Boolean x) {
        dialog.show();
    }

    private void hideUnlockButton(Boolean b) {
        ivUnlock.setVisibility(View.GONE);
    }

    /**
     * Disposing the previous task first makes repeated taps restart the 4-second countdown instead
     * of stacking hides. The result is delivered on the main thread because it changes a view.
     */
    private void scheduleOverlayHide() {
        RxUtils.dispose(hideOverlayTask);
        hideOverlayTask = Observable.just(true)
                .delay(4L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::hideUnlockButton);
    }

    private void updateTitle() {
        // Any exception, including a null player, leaves the title unchanged and is swallowed.
        try {
            // Clears a stale error panel each time the shown item changes.
            llError.setVisibility(View.GONE);
            var currentItem = player.getCurrentMediaItem();
            if (currentItem != null) {
                var localConfig = currentItem.localConfiguration;
                if (localConfig != null) {
                    // The title is the file name guessed from the URI path, with no content
                    // disposition or MIME type to go on.
                    var videoUrl = URLUtil.guessFileName(localConfig.uri.getPath(), null, null);
                    tvTitle.setText(videoUrl);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        // The error panel holds the retry button, whose click calls player.prepare() again.
        // onPlaybackStateChanged hides the panel once the state leaves idle.
        llError.setVisibility(View.VISIBLE);
        UiUtils.showToast(this, "Sorry can't play this video");
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // 2: buffering
        if(state == 2){
            pbLoading.setVisibility(View.VISIBLE);
        }else {
            pbLoading.setVisibility(View.GONE);
        }
        // 1: idle
        if (state != 1) {
            llError.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAction(ActionType event, ActionResult state) {
        // Every export state sets RESULT_OK. A cancel is remembered until that export's RELEASED,
        // which then does not close the screen.
        if (event == ActionType.EXPORT) {
            setResult(RESULT_OK);
            if (state == ActionResult.CANCELLED) {
                exportCancelled = true;
            }
            if (state == ActionResult.RELEASED) {
                // A cancel keeps the screen open for that export only.
                if (!exportCancelled) finish();
                exportCancelled = false;
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
        if (visibility == View.VISIBLE) {
            // Keeps the overlay controller in step with the ExoPlayer controller's visibility.
            focusHelper.show();
        } else {
            focusHelper.hide();
        }
    }

    @Override
    public void onVolumeChanged(int progress, int max) {
        // The controller is hidden so it does not cover the level bar. The bar stays visible until
        // onGestureEnded.
        playerView.hideController();
        llVolumeBar.setVisibility(View.VISIBLE);
        volumeSeekBar.setProgress(progress);
    }

    @Override
    public void onBrightnessChanged(int progress) {
        playerView.hideController();
        llBrightnessBar.setVisibility(View.VISIBLE);
        brightnessSeekBar.setProgress(progress);
    }

    @Override
    public void onGestureEnded() {
        // All three panels are hidden whichever gesture ended, so a panel never stays up after the
        // finger lifts.
        llVolumeBar.setVisibility(View.GONE);
        llBrightnessBar.setVisibility(View.GONE);
        llSeek.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        var id = v.getId();
        if (id == R.id.ivBack) {
            finish();
            return;
        } else if (id == R.id.exoSize) {
            // Cycle through resize modes
            var mode = playerView.getResizeMode();
            // Example: mode 4 becomes (4 + 1) % 5 = 0, wrapping back to the first mode.
            playerView.setResizeMode((mode + 1) % resizeModes.size());
            return;
        } else if (id == R.id.btRetry) {
            player.prepare();
            return;
        } else if (id == R.id.ivLock) {
            playerView.hideController();
            // Turning the controller off keeps taps from bringing it back while locked. lockToggle
            // stays visible as the tap target that shows the unlock button again.
            playerView.setUseController(false);
            ivUnlock.setVisibility(View.VISIBLE);
            lockToggle.setVisibility(View.VISIBLE);
            scheduleOverlayHide();
            return;
        } else if (id == R.id.ivUnlock) {
            // Cancels the pending auto-hide so it cannot hide the button after unlocking.
            RxUtils.dispose(hideOverlayTask);
            ivUnlock.setVisibility(View.GONE);
            lockToggle.setVisibility(View.GONE);
            playerView.setUseController(true);
            playerView.showController();
            return;
        }else if (id == R.id.lockToggle) {
            // Toggle the unlock button and hide it again after a delay
            TransitionManager.beginDelayedTransition(lockToggle);
            var isVisible = ivUnlock.getVisibility() == View.VISIBLE;
            ivUnlock.setVisibility(isVisible ? View.GONE : View.VISIBLE);
            // Only a reveal schedules the 4-second auto-hide. Hiding needs no timer.
            if (isVisible) return;
            scheduleOverlayHide();
            return;
        }


        // Handle media-related actions
        if (videos == null || player == null) return;
        // This index is valid in videos only because setupPlayer and the videos field are always
        // set from the same list.
        var windowIndex = player.getCurrentMediaItemIndex();
        var video = videos.get(windowIndex);
        if (id == R.id.ivShare) {
            UiUtils.shareFiles(this, Lists.newArrayList(new VaultFile[]{video}));
        } else if (id == R.id.ivRestore) {
            RestoreDialog.newInstance(Lists.newArrayList(new VaultFile[]{video})).show(getSupportFragmentManager(), null);
        } else if (id == R.id.ivOpenWith) {
            try {
                var file = new File(video.path);
                // At KitKat or below a plain file URI is used. On newer versions StorageUtils
                // supplies the URI, and the read-grant flag lets the receiving app open it.
                var uri = Build.VERSION_CODES.KITKAT >= Build.VERSION.SDK_INT
                        ? Uri.fromFile(file)
                        : StorageUtils.getUriForFile(this, file);
                var intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/*");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            } catch (Exception e) {
                UiUtils.showToast(this, "No apps to handle action");
            }
        } else if (id == R.id.ivDetails) {
            DialogUtils.showDetails(this, video);
        }
    }
    @Override
    public void onFileAction(String action, List<VaultFile> list) {
        // The export dialog opens only after write permission is granted. Its progress then comes
        // back through onAction.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                ExportDialog.newInstance(action, list).show(getSupportFragmentManager(), null);
            }
        });
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        var newIndex = player.getCurrentMediaItemIndex();
        // getAndSet records the new index and returns the old one in one step. A seek inside the
        // same video keeps the index, so the title is not refreshed. With repeat-all, wrapping
        // from index 4 to 0 counts as a change.
        var oldIndex = lastWindowIndex.getAndSet(newIndex);
        var isSameMediaItem = oldIndex == newIndex;
        if (!isSameMediaItem) {
            updateTitle();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // Playback and view changes are skipped once the activity is finishing.
            if (isFinishing()) return;
            // The banner is hidden whenever the window loses focus. onPlayWhenReadyChanged shows it
            // again only while paused and focused.
            if (!hasFocus) {
                adLayout.setVisibility(View.GONE);
            }
            if (hasFocus) {
                // Before the first list loads, the player is still null. The resulting exception
                // is caught below and does nothing.
                player.play();
            } else {
                player.pause();
            }
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onSeek(boolean released, long scrubbingPosition, long duration) {
        // The label reads scrubbing position over total duration, both formatted by UiUtils.
        var timeDetails = UiUtils.formatDuration(scrubbingPosition, false)
                + "/"
                + UiUtils.formatDuration(duration, false);
        tvSeekPosition.setText(timeDetails);
        llSeek.setVisibility(View.VISIBLE);
        if (released) {
            // With released false the position is only shown, not applied to the player.
            player.seekTo(scrubbingPosition);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and bar colours are set before the layout is inflated, and initViews must
        // follow setContentView.
        setupWindow();
        setContentView(R.layout.activity_video_view_new);
        initViews();
        // The suggestion shows only while the preference is unset or true. showSuggestionDialog
        // sets it to false, so it appears at most once.
        if (PrefUtils.getBoolean("showSuggestion", true)) {
            showSuggestionDialog();
        }
        int position = getIntent().getIntExtra("position", 0);
        // One holder is shared by the map and observer lambdas. filterVideos writes the start
        // index on each emission before onVideosLoaded reads it.
        var windowIndex = new AtomicInteger();
        Transformations.map(MediaRepository.getAllMedia(), videos -> filterVideos(position, windowIndex, videos))
                .observe(this, videos -> onVideosLoaded(windowIndex, videos));
        AdManager.loadBanner(this, this, adLayout, null);
        // The interstitial starts loading after 30 seconds. The delayed task is handed to
        // LeakHelper together with this activity.
        LeakHelper.releaseOnDestroy(this, RxUtils.delay(30000L, this::loadInterstitialAd));

    }



    void showSuggestionDialog() {
        // The flag is cleared before anything is shown, so even a dialog that never appears is not
        // offered again.
        PrefUtils.putBoolean("showSuggestion", false);
        var binding = SuggestionDialogBinding.inflate(getLayoutInflater());
        var dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Keep the dialog open on touches outside of it
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window layout is set to full screen in both directions, and its background is made
        // transparent below so only the inflated content shows.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Make the window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binding.btDismiss.setOnClickListener( view -> dismissDialog(dialog, view));
        // The dialog appears after 1.5 seconds. The delayed task and the dialog are both passed to
        // LeakHelper with this activity.
        var bb = RxUtils.delay(1500L, b -> showDialog(dialog, b));
        LeakHelper.closeDialogAndRelease(this, dialog,bb);
    }

    @Override
    protected void onResume() {
        // Resumes playback when returning, but only once a player has been built.
        if (player != null) player.play();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending unlock-button hide before the views go away.
        RxUtils.dispose(hideOverlayTask);
        if (player != null) {
            // The listener is removed before release, so no player callback reaches this activity
            // during teardown.
            player.removeListener(this);
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The interstitial loaded by loadInterstitialAd is shown first, then normal back handling
        // closes the screen.
        AdManager.showInterstitial(this, interstitialAd);
        super.onBackPressed();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // Example: a paused player in a focused window shows the banner. Playing, or losing focus,
        // hides it.
        adLayout.setVisibility(!playWhenReady && hasWindowFocus() ? View.VISIBLE : View.GONE);
        // The screen stays on only while playback is requested.
        clRoot.setKeepScreenOn(playWhenReady);
    }


}
