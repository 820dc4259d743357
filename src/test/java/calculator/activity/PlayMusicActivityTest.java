/*
 * Robolectric tests of PlayMusicActivity over a VaultFiles folder named "Music" holding a picture,
 * two .mp3 files and a text file. Each test publishes the folder and opens the activity at an
 * intent "position". It binds the views through the content root's first child and then drives the
 * ExoPlayer attached to the player view, the toolbar title and menu, and toasts. tearDown finishes
 * the lifecycle of the controller that open creates, so every test must call open.
 */
package calculator.activity;

import static calculator.activity.VaultFiles.idle;
import static calculator.activity.VaultFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;

import com.calculator.vault.R;
import com.google.android.exoplayer2.Player;

import databinding.ActivityPlayMusicBinding;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicActivityTest {
    private VaultFiles vault;
    private ActivityController<PlayMusicActivity> controller;
    private ActivityPlayMusicBinding binding;

    @Before
    public void setUp() throws Exception {
        // Order matters because positions index this list of four items: position 1 is "first
        // song.mp3" and position 3 is "second.mp3". The .mp3 files hold text, not audio.
        vault = new VaultFiles("Music").photo("cover.png", 2, 2).file("first song.mp3", "not audio")
                .file("memo.txt", "text").file("second.mp3", "not audio");
    }

    @After
    public void tearDown() {
        // Walks the activity through the rest of its lifecycle after every test.
        controller.pause().stop().destroy();
    }

    private void open(int position) {
        vault.publish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMusicActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(PlayMusicActivity.class, intent).setup();
        // The activity's layout root is the first child of android.R.id.content, so binding to it
        // reaches the same views the activity inflated.
        binding = ActivityPlayMusicBinding.bind(((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0));
        idle();
    }

    private Player player() {
        return binding.playerView.getPlayer();
    }

    private String title() {
        return String.valueOf(binding.toolbar.getTitle());
    }

    private void menu(int id, String toast) {
        binding.toolbar.getMenu().performIdentifierAction(id, 0);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playsTheAudioOfThePositionAndStepsThroughTracks() {
        open(3);
        assertEquals("second", title());
        // Only the two .mp3 files become media items, so the picture and the text file are
        // skipped; the title drops the extension.
        assertEquals(2, player().getMediaItemCount());
        assertTrue(player().getPlayWhenReady());

        // exo_prev is the player controls' previous button; from the second track it moves back to
        // "first song".
        binding.playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_prev).performClick();
        idle();
        assertEquals("first song", title());
        player().seekToNextMediaItem();
        idle();
        assertEquals("second", title());

        // Stopping the activity must clear playWhenReady, and starting it again must set it back.
        controller.pause().stop();
        assertFalse(player().getPlayWhenReady());
        controller.start().resume();
        assertTrue(player().getPlayWhenReady());
    }

    /** The device's decoder, which Robolectric lacks: the picture embedded in an audio file, as a test sets it. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowArtworkRetriever extends ShadowMediaMetadataRetriever {
        /**
         * Keyed by the path passed to setDataSource. The map is static, so entries put by one test
         * stay for any later test that uses this shadow.
         */
        static final Map<String, byte[]> pictures = new HashMap<>();
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        protected byte[] getEmbeddedPicture() {
            // Returns null for any path not put in the map, as for a track with no embedded
            // picture.
            return pictures.get(path);
        }
    }

    @Test
    @Config(shadows = ShadowArtworkRetriever.class)
    public void theTracksCoverPictureShows() throws Exception {
        byte[] png = Files.readAllBytes(new File(vault.folder, "cover.png").toPath());
        // Only the second track gets a picture, the PNG bytes of cover.png, keyed by the exact
        // path the activity is expected to pass.
        ShadowArtworkRetriever.pictures.put(new File(vault.folder, "second.mp3").getPath(), png);
        open(3);
        await(() -> binding.ivThumb.getVisibility() == View.VISIBLE); // Glide decodes on its own threads
        // Once the cover shows, the default audio image must be hidden.
        assertEquals(View.GONE, binding.ivDefaultAudioImg.getVisibility());
    }

    @Test
    public void repeatAndShuffleToggle() {
        open(1);
        // Each menu press toggles the mode and announces the new state in a toast; repeat switches
        // between REPEAT_MODE_ONE and REPEAT_MODE_OFF.
        menu(R.id.action_repeat, "Repeat mode enabled");
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        menu(R.id.action_repeat, "Repeat mode disabled");
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        menu(R.id.action_shuffle, "Shuffle mode enabled");
        assertTrue(player().getShuffleModeEnabled());
        menu(R.id.action_shuffle, "Shuffle mode disabled");
        assertFalse(player().getShuffleModeEnabled());
    }

    @Test
    public void noAudioClosesTheScreen() {
        // Removing the .mp3 items before open leaves only the picture and the text file, so the
        // activity finds no track at all.
        vault.items.removeIf(item -> item.name.endsWith(".mp3"));
        open(0);
        assertEquals("No audio available", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
