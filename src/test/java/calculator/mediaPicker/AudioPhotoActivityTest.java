/*
 * Checks the audio picker end to end against FakeMediaStore. Three tracks are listed, and locking
 * with nothing selected is refused. A search then narrows the list to two, both are selected, and
 * locking moves them into the vault's Music folder. Loading, filtering and the move all finish
 * asynchronously, so every check first waits with `FakeMediaStore.await`.
 * `MediaPickerTest.finishedImport` is reused to wait until the import dialog reaches its Ok state.
 */
package calculator.mediaPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import calculator.mediaPicker.audio.AudioPhotoActivity;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import databinding.ActivityAudioPhotoBinding;
import databinding.ProgressItemBinding;
import databinding.RawImportAudioListBinding;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class AudioPhotoActivityTest {

    @Test
    public void searchedAudioIsPickedAndHiddenInTheVaultFolder() throws Exception {
        FakeMediaStore store = FakeMediaStore.register();
        File one = store.add("Album", "song one.mp3", 2, "one");
        File two = store.add("Album", "song two.mp3", 2, "two");
        File talk = store.add("Album", "talk.mp3", 2, "talk");
        // The destination under the private directory; passing it as currentDir tells the picker
        // where hidden files go.
        File vaultDir = new File(StorageUtils.getPrivateDirectory(), "Music");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPhotoActivity.class)
                .putExtra("currentDir", vaultDir.getPath());
        AudioPhotoActivity activity = Robolectric.buildActivity(AudioPhotoActivity.class, intent).setup().get();
        ActivityAudioPhotoBinding binding = ActivityAudioPhotoBinding.bind(
                ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        // Waiting for the count text to show all three tracks makes sure the media query has
        // finished before any menu is used.
        FakeMediaStore.await(() -> "3 Audio(s)".contentEquals(binding.audioCountText.getText()));

        // Locking with an empty selection only shows a toast and starts no import.
        binding.toolbar.getMenu().performIdentifierAction(R.id.item_Lock, 0);
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());

        binding.toolbar.getMenu().performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, binding.searchLayout.getVisibility());
        binding.searchInput.setText("song");
        // Both conditions are needed. The count can reach 2 before row 1 is laid out, and
        // `findViewHolderForAdapterPosition` returns null for a row that is not bound yet.
        FakeMediaStore.await(() -> binding.recyclerView.getAdapter().getItemCount() == 2
                && binding.recyclerView.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            // Each click on a row's container selects that track, so two clicks give "2 item(s)
            // selected".
            RawImportAudioListBinding row = RawImportAudioListBinding.bind(binding.recyclerView.findViewHolderForAdapterPosition(i).itemView);
            assertEquals("02:05", row.subtitle.getText().toString());
            row.container.performClick();
        }
        assertEquals("2 item(s) selected", binding.selectedCountText.getText().toString());

        binding.toolbar.getMenu().performIdentifierAction(R.id.item_Lock, 0);
        ProgressItemBinding progress = MediaPickerTest.finishedImport(activity);
        assertEquals("Total 2 files hide successfully. ", progress.dateText.getText().toString());
        assertTrue(new File(vaultDir, "song one.mp3").exists() && new File(vaultDir, "song two.mp3").exists());
        // The originals are gone, so hiding moves the files instead of copying them. talk.mp3 did
        // not match "song" and stays where it was.
        assertFalse(one.exists() || two.exists());
        assertTrue(talk.exists());

        // Tapping the Ok status closes the picker. Idling the main looper lets the posted finish
        // run before the result code is read.
        progress.statusText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
