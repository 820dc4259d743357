/*
 * Tests the photo picker's two screens. MediaFolderActivity lists the albums FakeMediaStore holds
 * for the MediaType in the intent, and tapping one starts MediaFileActivity. That screen's
 * selection is moved into the vault folder through ImportDialog. RESULT_OK then flows from the
 * file screen back to the folder screen, which finishes as well. The helpers poll with
 * `FakeMediaStore.await`, because queries, row layout and the copy complete outside the test's
 * direct control. `finishedImport` is public and static so the other picker test can share it.
 */
package calculator.mediaPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import calculator.mediaPicker.file.MediaFileActivity;
import calculator.mediaPicker.folder.MediaFolderActivity;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import databinding.ActivityMediaFileBinding;
import databinding.ProgressItemBinding;
import databinding.RawItemAlbumFolderBinding;

import dialog.ImportDialog;

import folder.FolderItem;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Supplier;

import model.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import testutil.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    private FakeMediaStore store;
    /**
     * The vault destination, "Holiday" under the private directory, handed to each screen as
     * currentDir.
     */
    private File vaultDir;

    @Before
    public void setUp() {
        store = FakeMediaStore.register();
        vaultDir = new File(StorageUtils.getPrivateDirectory(), "Holiday");
    }

    /** The import dialog a screen shows, once its copy has finished. */
    public static ProgressItemBinding finishedImport(AppCompatActivity activity) throws Exception {
        // The fragment list is searched again on every call, because the dialog appears only after
        // locking and its view exists only once it is created. Until then this returns null.
        Supplier<ProgressItemBinding> dialog = () -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ImportDialog && f.getView() != null)
                .map(f -> ProgressItemBinding.bind(f.getView())).findFirst().orElse(null);
        // Waiting for both the dialog and its "Ok" status means the summary texts read afterwards
        // are final.
        FakeMediaStore.await(() -> dialog.get() != null && "Ok".contentEquals(dialog.get().statusText.getText()));
        return dialog.get();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // An adapter can already count a row that is not laid out yet, so this waits for the
        // holder before returning its view.
        FakeMediaStore.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private MediaFileActivity openFolder(Intent intent) throws Exception {
        MediaFileActivity files = Robolectric.buildActivity(MediaFileActivity.class, intent).setup().get();
        RecyclerView grid = files.findViewById(R.id.recyclerView);
        // Every caller opens an album of exactly two files, so reaching a count of 2 also shows
        // the query has finished.
        FakeMediaStore.await(() -> grid.getAdapter().getItemCount() == 2);
        return files;
    }

    @Test
    public void photoFolderThenItsFilesAreHiddenInTheVaultFolder() throws Exception {
        File a = store.add("Camera", "a.jpg", 1, "photo a");
        File b = store.add("Camera", "b.jpg", 1, "photo b");
        store.add("Screens", "c.png", 1, "photo c");
        // The PHOTO type leaves the video out, so only two albums are listed: Camera and Screens.
        store.add("Clips", "v.mp4", 3, "video");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaFolderActivity.class)
                .putExtra("currentDir", vaultDir.getPath());
        // The type travels in the intent and decides which media the screen queries.
        MediaType.PHOTO.putInto(intent);
        MediaFolderActivity folders = Robolectric.buildActivity(MediaFolderActivity.class, intent).setup().get();
        RecyclerView list = folders.findViewById(R.id.recyclerView);
        FakeMediaStore.await(() -> list.getAdapter().getItemCount() == 2);
        // newest first: Screens, then Camera
        RawItemAlbumFolderBinding camera = RawItemAlbumFolderBinding.bind(row(list, 1));
        assertEquals("Camera", camera.name.getText().toString());
        assertEquals("2 Photos", camera.count.getText().toString());
        camera.root.performClick();

        // Robolectric only records the activity the click started; the test builds the file screen
        // from that intent itself.
        Intent next = shadowOf(folders).getNextStartedActivity();
        assertEquals(MediaFileActivity.class.getName(), next.getComponent().getClassName());
        MediaFileActivity files = openFolder(next);
        RecyclerView grid = files.findViewById(R.id.recyclerView);
        row(grid, 0).performClick();
        row(grid, 1).performClick();
        ActivityMediaFileBinding binding = ActivityMediaFileBinding.bind(
                ((ViewGroup) files.findViewById(android.R.id.content)).getChildAt(0));
        // The toolbar title counts the current selection, here two tapped rows.
        assertEquals("2 Selected", binding.toolbar.getTitle().toString());
        binding.lockButton.performClick();

        ProgressItemBinding progress = finishedImport(files);
        assertEquals("Success...", progress.noteText.getText().toString());
        assertEquals("Total 2 files hide successfully. ", progress.dateText.getText().toString());
        // nameText reads done/total, two of two here.
        assertEquals("2/2", progress.nameText.getText().toString());
        assertEquals("photo a", new String(Files.readAllBytes(new File(vaultDir, "a.jpg").toPath())));
        assertEquals("photo b", new String(Files.readAllBytes(new File(vaultDir, "b.jpg").toPath())));
        assertFalse(a.exists() || b.exists());

        progress.statusText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(files.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());
        // The file screen's RESULT_OK is delivered to the folder screen by hand, and the folder
        // screen finishes on it, so the user lands past both pickers.
        shadowOf(folders).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(folders.isFinishing());
    }

    @Test
    public void nothingSelectedIsRefusedAndAnUnreadableFileFails() throws Exception {
        store.add("Camera", "ok.jpg", 1, "fine");
        // gone.jpg is added with null content, and as the assertions below show, its import fails
        // while ok.jpg succeeds.
        store.add("Camera", "gone.jpg", 1, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaFileActivity.class)
                .putExtra("currentDir", vaultDir.getPath())
                .putExtra("item", new FolderItem(1, "Camera", String.valueOf("Camera".hashCode()), 2, Uri.EMPTY, false));
        MediaType.PHOTO.putInto(intent);
        MediaFileActivity files = openFolder(intent);
        View lock = files.findViewById(R.id.lockButton);

        lock.performClick();
        assertEquals("Please select at least one item", ShadowToast.getTextOfLatestToast());
        // An empty selection adds no ImportDialog, so the fragment manager stays empty.
        assertTrue(files.getSupportFragmentManager().getFragments().isEmpty());

        ((androidx.appcompat.widget.Toolbar) files.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_select_all, 0);
        lock.performClick();
        ProgressItemBinding progress = finishedImport(files);
        assertEquals("Partially Success...", progress.noteText.getText().toString());
        // The summary counts successes and failures separately, and one failure turns the note
        // into "Partially Success...".
        assertEquals("Total 1 files hide successfully. 1 files failed to hide.", progress.dateText.getText().toString());
        assertTrue(new File(vaultDir, "ok.jpg").exists());
        assertFalse(new File(vaultDir, "gone.jpg").exists());
    }

    @Test
    public void aFolderScreenWithoutFolderCloses() {
        // The intent carries no "item" extra, so the screen cannot know which folder to show.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaFileActivity.class);
        MediaFileActivity files = Robolectric.buildActivity(MediaFileActivity.class, intent).setup().get();
        assertEquals("Error, please try again later", ShadowToast.getTextOfLatestToast());
        assertTrue(files.isFinishing());
    }
}
