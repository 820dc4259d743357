package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.google.common.io.Files;

import databinding.ViewNoteBinding;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewNoteActivityTest {
    private ViewNoteActivity activity;
    private ViewNoteBinding binding;

    private File folder() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "locker1762/Notes");
        dir.mkdirs();
        return dir;
    }

    private void open(String currentDir, String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewNoteActivity.class)
                .putExtra("currentDir", currentDir).putExtra("path", path);
        activity = Robolectric.buildActivity(ViewNoteActivity.class, intent).setup().get();
        binding = ViewNoteBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void newNoteIsSavedUnderANameFromItsText() throws Exception {
        open(folder().getPath(), null);
        binding.etNote.setText("Shopping:  milk & eggs, bread!");
        binding.btSave.performClick();

        File saved = new File(folder(), "Shopping milk eggs.txt");
        assertEquals("Shopping:  milk & eggs, bread!", Files.asCharSource(saved, StandardCharsets.UTF_8).read());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void existingNoteIsEditedInPlace() throws Exception {
        File note = new File(folder(), "todo.txt");
        Files.asCharSink(note, StandardCharsets.UTF_8).write("first line");
        open(folder().getPath(), note.getPath());
        assertEquals("first line", binding.etNote.getText().toString());

        binding.etNote.setText("first line\nsecond line");
        binding.btSave.performClick();
        assertEquals("first line\nsecond line", Files.asCharSource(note, StandardCharsets.UTF_8).read());
        assertEquals(1, folder().list().length);
    }

    @Test
    public void symbolsOnlyNoteGetsATimeName() {
        open(folder().getPath(), null);
        binding.etNote.setText("!!! ???");
        binding.btSave.performClick();
        String[] names = folder().list();
        assertEquals(1, names.length);
        assertTrue(names[0], names[0].matches("\\w{3} \\d{1,2} \\d\\d_\\d\\d_\\d\\d_\\w\\w\\.txt"));
    }

    @Test
    public void emptyNoteAndMissingFolderAreRefused() {
        open(folder().getPath(), null);
        binding.btSave.performClick();
        assertEquals("Cannot save empty note", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, folder().list().length);

        open(null, null);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    private static org.robolectric.shadows.ShadowActivity shadowOf(Activity activity) {
        return org.robolectric.Shadows.shadowOf(activity);
    }
}
