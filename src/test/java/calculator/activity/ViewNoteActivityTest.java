/*
 * Drives ViewNoteActivity under Robolectric to check how notes are created, edited, named and
 * refused. Each test starts the activity with `open`, passing a folder and an optional note path.
 * It then types and saves with `save`, and checks the resulting files in the vault's Notes folder
 * with `read`. The file-count assertions assume the folder holds nothing else when a test begins.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.common.io.Files;

import databinding.ViewNoteBinding;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewNoteActivityTest {
    /**
     * The vault's "Notes" folder as VaultFiles resolves it; new notes land here and existing ones
     * are read from here.
     */
    private File folder;
    private ViewNoteActivity activity;
    private ViewNoteBinding binding;

    @Before
    public void setUp() {
        folder = new VaultFiles("Notes").folder;
    }

    /**
     * A null path opens an empty editor for a new note, and a null currentDir leaves the activity
     * without a folder. `setup()` runs the whole start-up lifecycle, so any note is already loaded
     * when this returns.
     */
    private void open(String currentDir, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class)
                .putExtra("currentDir", currentDir).putExtra("path", path);
        activity = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        // The binding is rebuilt over the content view's first child, so the test works on the
        // very views the activity inflated.
        binding = ViewNoteBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private void save(String text) {
        // Setting the text replaces everything typed before. The assertions that follow the click
        // run with no looper idling.
        binding.etNote.setText(text);
        binding.btSave.performClick();
    }

    private String read(File file) throws Exception {
        return Files.asCharSource(file, StandardCharsets.UTF_8).read();
    }

    @Test
    public void newNoteIsSavedUnderANameFromItsText() throws Exception {
        open(folder.getPath(), null);
        save("Shopping:  milk & eggs, bread!");
        // Traced here, the name drops the colon, the ampersand, the comma and the doubled space,
        // and stops after three words. The file still holds the full text.
        assertEquals("Shopping:  milk & eggs, bread!", read(new File(folder, "Shopping milk eggs.txt")));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingNoteIsEditedInPlace() throws Exception {
        File note = new File(folder, "todo.txt");
        Files.asCharSink(note, StandardCharsets.UTF_8).write("first line");
        open(folder.getPath(), note.getPath());
        assertEquals("first line", binding.etNote.getText().toString());
        save("first line\nsecond line");
        assertEquals("first line\nsecond line", read(note));
        assertEquals(1, folder.list().length);
    }

    @Test
    public void aNewNoteNamedLikeAnExistingOneKeepsBoth() throws Exception {
        File note = new File(folder, "todo.txt");
        Files.asCharSink(note, StandardCharsets.UTF_8).write("old note");
        open(folder.getPath(), null);
        save("todo");
        assertEquals("old note", read(note));
        assertEquals("todo", read(new File(folder, "todo(1).txt")));
    }

    @Test
    public void aNoteThatCannotBeReadIsNotOpenedForEditing() throws Exception {
        File note = new File(folder, "locked.txt");
        note.mkdir(); // reading it fails
        // With the read failing, the activity shows a toast and finishes instead of opening the
        // editor.
        open(folder.getPath(), note.getPath());
        assertEquals("Error while opening note", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNoteAndMissingFolderAreRefused() {
        open(folder.getPath(), null);
        save("");
        assertEquals("Cannot save empty note", ShadowToast.getTextOfLatestToast());
        // A refused save writes no file and keeps the activity open, so the user can go on typing.
        assertFalse(activity.isFinishing());
        assertEquals(0, folder.list().length);

        // Opening with no folder at all ends the activity at once with a generic toast.
        open(null, null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
