package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.calculator.vault.R;
import com.google.android.exoplayer2.Player;

import databinding.ActivityPlayMusicBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayMusicActivityTest {
    private VaultFiles vault;
    private ActivityController<PlayMusicActivity> controller;
    private PlayMusicActivity activity;
    private ActivityPlayMusicBinding binding;

    private Player player() {
        return binding.playerView.getPlayer();
    }

    @Before
    public void setUp() throws Exception {
        vault = new VaultFiles("Music").photo("cover.png", 2, 2).file("first song.mp3", "not audio")
                .file("memo.txt", "text").file("second.mp3", "not audio");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private void open(int position) {
        vault.publish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayMusicActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(PlayMusicActivity.class, intent).setup();
        activity = controller.get();
        binding = ActivityPlayMusicBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        binding.toolbar.getMenu().performIdentifierAction(id, 0);
    }

    @Test
    public void playsTheAudioOfThePositionAndStepsThroughTracks() {
        open(3);
        assertEquals("second", String.valueOf(binding.toolbar.getTitle()));
        assertEquals(2, player().getMediaItemCount());
        assertTrue(player().getPlayWhenReady());

        binding.playerView.findViewById(com.google.android.exoplayer2.ui.R.id.exo_prev).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player().getCurrentMediaItemIndex());
        assertEquals("first song", String.valueOf(binding.toolbar.getTitle()));

        player().seekToNextMediaItem();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("second", String.valueOf(binding.toolbar.getTitle()));

        controller.pause().stop();
        assertFalse(player().getPlayWhenReady());
        controller.start().resume();
        assertTrue(player().getPlayWhenReady());
    }

    @Test
    public void repeatAndShuffleToggle() {
        open(1);
        menu(R.id.action_repeat);
        assertEquals(Player.REPEAT_MODE_ONE, player().getRepeatMode());
        assertEquals("Repeat mode enabled", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_repeat);
        assertEquals(Player.REPEAT_MODE_OFF, player().getRepeatMode());
        assertEquals("Repeat mode disabled", ShadowToast.getTextOfLatestToast());

        menu(R.id.action_shuffle);
        assertTrue(player().getShuffleModeEnabled());
        assertEquals("Shuffle mode enabled", ShadowToast.getTextOfLatestToast());
        menu(R.id.action_shuffle);
        assertFalse(player().getShuffleModeEnabled());
        assertEquals("Shuffle mode disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noAudioClosesTheScreen() {
        vault.items.removeIf(item -> item.name.endsWith(".mp3"));
        open(0);
        assertEquals("No audio available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
