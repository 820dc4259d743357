/*
 * Tests the video viewer, which opens the published vault list at the "position" extra and plays
 * it in an ExoPlayer PlayerView. setUp runs RxJava IO work inline and sends computation timers to
 * a TestScheduler, so timed UI such as the unlock icon and the tip moves only when a test advances
 * the clock. The folder holds a 90-second WAV named beach.mp4, a PNG, and a text file named
 * broken.mp4. The viewer passes over the PNG, so list positions 0 and 2 open beach and broken.
 * Every test must call open(), because tearDown pauses and destroys the controller it creates.
 */
package calculator.activity;

import static calculator.activity.VaultFiles.idle;
import static calculator.activity.VaultFiles.await;
import static calculator.activity.VaultFiles.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoViewNEWActivityTest {
    private final TestScheduler clock = new TestScheduler();
    private VaultFiles vault;
    private ActivityController<VideoViewNEWActivity> controller;
    private VideoViewNEWActivity activity;
    private PlayerView playerView;

    @Before
    public void setUp() throws Exception {
        // Trampoline runs IO work on the calling thread, so loading finishes before the call
        // returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Turning the tip off keeps its dialog out of every test except the one that checks it.
        PrefUtils.putBoolean("showSuggestion", false);
        vault = new VaultFiles("Videos").wav("beach.mp4", 90).photo("cover.png", 2, 2).file("broken.mp4", "not a video");
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        RxJavaPlugins.reset();
    }

    private void open(int position) {
        vault.publish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewNEWActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(VideoViewNEWActivity.class, intent).setup();
        activity = controller.get();
        playerView = activity.findViewById(R.id.playerView);
        // Idling runs the work posted during setup, such as showing the first title.
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Touches go to the player's overlay frame, the layer the swipe gestures below are sent
        // to.
        playerView.getOverlayFrameLayout().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void swipe(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A move to the midpoint before the end point gives two steps of movement, so the touch is
        // handled as a drag.
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
    }

    @Test
    public void playsTheVideoOfThePositionAndPausesWithoutFocus() {
        open(0);
        assertEquals("beach.mp4", text(R.id.tvTitle));
        await(() -> playerView.getPlayer().getPlaybackState() == Player.STATE_READY);
        // Window focus drives playWhenReady: gaining focus plays the video, and losing it pauses.
        activity.onWindowFocusChanged(true);
        assertTrue(playerView.getPlayer().getPlayWhenReady());
        activity.onWindowFocusChanged(false);
        assertFalse(playerView.getPlayer().getPlayWhenReady());
    }

    @Test
    public void theVideoOnScreenStaysWhenTheFolderChanges() throws Exception {
        open(0);
        // After the rotate, the new file is at index 0 and beach.mp4 moves to index 1.
        vault.file("new.mp4", "v"); // a newer video comes first, as after an import
        Collections.rotate(vault.items, 1);
        vault.publish();
        idle();
        assertEquals("beach.mp4", text(R.id.tvTitle));
        // The playlist is rebuilt from the new list, but it stays on the same video, now at index
        // 1.
        assertEquals(1, playerView.getPlayer().getCurrentMediaItemIndex());
    }

    @Test
    public void nextAndPreviousMoveThroughTheFolder() {
        open(0);
        // Next passes over cover.png, which is not a video, and goes straight to broken.mp4.
        view(com.google.android.exoplayer2.ui.R.id.exo_next).performClick();
        idle();
        assertEquals("broken.mp4", text(R.id.tvTitle));
        view(com.google.android.exoplayer2.ui.R.id.exo_prev).performClick();
        idle();
        assertEquals("beach.mp4", text(R.id.tvTitle));
    }

    @Test
    public void swipesSeekAndSetVolumeAndBrightness() {
        open(0);
        // Waits until the duration reads 90000 ms, the WAV's length, so the seek labels have a
        // known total.
        await(() -> playerView.getPlayer().getDuration() == 90_000);
        int width = playerView.getOverlayFrameLayout().getWidth();
        int height = playerView.getOverlayFrameLayout().getHeight();

        // A horizontal drag across half the width at mid height sets a seek target of 01:00 of
        // 01:30. The target shows while the finger is down and is applied on ACTION_UP.
        swipe(10, height / 2f, 10 + width / 2f, height / 2f);
        assertEquals(View.VISIBLE, view(R.id.llSeek).getVisibility());
        assertEquals("01:00/01:30", text(R.id.tvSeekPosition));
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.GONE, view(R.id.llSeek).getVisibility());
        assertEquals(60_000, playerView.getPlayer().getCurrentPosition(), 500);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // An upward drag over half the height on the right side raises the volume from 0 by half
        // the maximum. With a maximum of 15, that is round(7.5) = 8, and the seekbar shows 8 × 100
        // / 15 = 53.
        swipe(width * 0.8f, height * 0.9f, width * 0.8f, height * 0.4f);
        assertEquals(View.VISIBLE, view(R.id.llVolumeBar).getVisibility());
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        assertEquals(Math.round(0.5f * max), volume);
        assertEquals(volume * 100 / max, ((SeekBar) view(R.id.volumeSeekBar)).getProgress());
        touch(MotionEvent.ACTION_UP, 0, 0);

        // Brightness starts at 51 of 255, which is 0.2. An upward drag over half the height on the
        // left side adds 0.5, giving 0.7 and a seekbar of 70.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        swipe(width * 0.2f, height * 0.8f, width * 0.2f, height * 0.3f);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        assertEquals(70, ((SeekBar) view(R.id.brightnessSeekBar)).getProgress());
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(View.GONE, view(R.id.llBrightnessBar).getVisibility());
    }

    @Test
    public void screenLockAndResize() {
        open(0);
        // Locking turns off the player controls and shows the unlock icon, which is gone once the
        // test clock moves 4 seconds.
        view(R.id.ivLock).performClick();
        assertFalse(playerView.getUseController());
        assertEquals(View.VISIBLE, view(R.id.ivUnlock).getVisibility());
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        idle();
        assertEquals(View.GONE, view(R.id.ivUnlock).getVisibility());
        // Tapping the lock area shows the unlock icon again, so it can be clicked to unlock.
        view(R.id.lockToggle).performClick();
        view(R.id.ivUnlock).performClick();
        assertEquals(View.GONE, view(R.id.lockToggle).getVisibility());
        assertTrue(playerView.getUseController());

        view(R.id.exoSize).performClick();
        assertEquals(1, playerView.getResizeMode());
    }

    @Test
    public void shareAndOpenWith() {
        open(0);
        view(R.id.ivShare).performClick();
        idle();
        assertEquals("video/*", ((Intent) shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        view(R.id.ivOpenWith).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI is built by FileProvider from the vault path, which is why VaultFiles clears
        // FileProvider's cache before each test.
        assertEquals("content://calculator.activity.VideoViewNEWActivity/vault/locker1762/Videos/beach.mp4", open.getDataString());
        assertEquals("video/*", open.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void restoreMovesTheVideoOutOfTheVault() {
        // With write permission already granted, restore runs without asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2);
        view(R.id.ivRestore).performClick();
        idle();
        // Clicking leftPanel in the dialog moves the file from the vault into the app directory.
        ShadowDialog.getLatestDialog().findViewById(R.id.leftPanel).performClick();
        idle();
        assertTrue(new File(StorageUtils.getAppDirectory(), "broken.mp4").isFile());
        assertFalse(new File(vault.folder, "broken.mp4").exists());
        // After the move, clicking statusText in the progress dialog finishes the activity with
        // RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.statusText).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void brokenFileShowsErrorAndTipShowsOnce() {
        PrefUtils.putBoolean("showSuggestion", true);
        open(2);
        // The tip is timed on the computation clock and appears once 1500 ms have passed.
        clock.advanceTimeBy(1500, TimeUnit.MILLISECONDS);
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.btDismiss).performClick();
        // Dismissing the tip stores showSuggestion as false, so it is shown only once.
        assertFalse(tip.isShowing() || PrefUtils.getBoolean("showSuggestion", true));

        // The text file fails inside ExoPlayer on its own thread, so the test waits until the
        // error view appears.
        await(() -> view(R.id.llError).getVisibility() == View.VISIBLE);
        assertEquals("Sorry can't play this video", ShadowToast.getTextOfLatestToast());
        view(R.id.btRetry).performClick();
        assertEquals(View.GONE, view(R.id.llError).getVisibility());
    }

    @Test
    public void noVideosClosesTheScreen() {
        // Only cover.png is left; with no video, the screen shows a toast and finishes during
        // open.
        vault.items.removeIf(item -> item.name.endsWith(".mp4"));
        open(0);
        assertEquals("No videos available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
