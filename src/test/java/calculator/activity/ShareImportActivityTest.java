/*
 * Drives ShareImportActivity with ACTION_SEND or ACTION_SEND_MULTIPLE intents built from
 * MediaStore URIs. A FakeMediaStore, registered fresh before every test, resolves those URIs to
 * real files. share() builds the intent and runs the activity through setup, so each test sees the
 * activity after it has handled the share. The tests check the two outcomes: the files are moved
 * into the private GalleryFiles folder, or the activity finishes at once with a toast.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import calculator.mediaPicker.MediaPickerTest;
import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import databinding.ProgressItemBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testutil.FakeMediaStore;

@RunWith(RobolectricTestRunner.class)
public class ShareImportActivityTest {
    private FakeMediaStore store;

    @Before
    public void setUp() {
        store = FakeMediaStore.register();
    }

    /**
     * One URI goes in a single EXTRA_STREAM under ACTION_SEND; two or more go in an ArrayList
     * extra under ACTION_SEND_MULTIPLE. Zero URIs would take the multiple branch with an empty
     * list.
     */
    private static ShareImportActivity share(Uri... uris) {
        Intent intent = new Intent(uris.length == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        if (uris.length == 1) intent.putExtra(Intent.EXTRA_STREAM, uris[0]);
        else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        return Robolectric.buildActivity(ShareImportActivity.class, intent).setup().get();
    }

    @Test
    public void sharedPhotoAndVideoAreHiddenUnderTheirNames() throws Exception {
        // A stored "mpass" passcode lets the import run; the second test shows that without one
        // the share ends with "Navigate calculator first".
        PrefUtils.putString("mpass", "1234");
        File photo = store.add("Camera", "beach.jpg", 1, "photo");
        File video = store.add("Camera", "waves.mp4", 3, "video");

        ShareImportActivity activity = share(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
                ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2));
        ProgressItemBinding progress = MediaPickerTest.finishedImport(activity);
        assertEquals("Success...", progress.noteText.getText().toString());
        File gallery = new File(StorageUtils.getPrivateDirectory(), "GalleryFiles");
        assertTrue(new File(gallery, "beach.jpg").exists() && new File(gallery, "waves.mp4").exists());
        // Neither source file is left behind, so the import moves the files rather than copying
        // them.
        assertFalse(photo.exists() || video.exists());

        // After success, tapping the status text and draining the main looper finishes the
        // activity.
        progress.statusText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPasscodeNoStreamAndUnknownTypesAreRefused() throws Exception {
        store.add("Docs", "notes.xyz", 1, "text");
        // A generic Files URI pointing at the .xyz entry, which is refused as an unsupported type
        // once a passcode exists.
        Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 1);
        assertTrue(share(uri).isFinishing());
        assertEquals("Navigate calculator first", ShadowToast.getTextOfLatestToast());

        PrefUtils.putString("mpass", "1234");
        assertTrue(share(uri).isFinishing());
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());

        // The reset makes the next assertion pass only if the empty intent shows its own toast,
        // not the one left over from the share above.
        ShadowToast.reset();
        // ACTION_SEND with no EXTRA_STREAM at all is refused with the same message as an unknown
        // type.
        ShareImportActivity empty = Robolectric.buildActivity(ShareImportActivity.class, new Intent(Intent.ACTION_SEND)).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("Unsupported file type", ShadowToast.getTextOfLatestToast());
    }
}
