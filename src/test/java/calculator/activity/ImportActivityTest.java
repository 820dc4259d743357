/*
 * Robolectric tests for the import screen. The screen is opened on a vault folder named Trip under
 * the private directory and passed as "currentDir". open taps an entry, keeps the intent the
 * screen started, and optionally answers it. capture grants the camera permission and works out
 * the file the camera app is told to write, inside that folder. The pickers, note and folder
 * creation must all target the same folder. The screen finishes with RESULT_OK only after
 * something was added.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import calculator.mediaPicker.audio.AudioPhotoActivity;
import calculator.mediaPicker.folder.MediaFolderActivity;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import java.io.File;
import java.util.Map;

import model.MediaType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImportActivityTest {
    /**
     * Passed as resultCode to leave the started activity unanswered. 1234 differs from RESULT_OK
     * (-1) and RESULT_CANCELED (0), so it cannot be mistaken for a real answer.
     */
    private static final int NO_ANSWER = 1234;
    private File vaultDir;
    private ImportActivity activity;
    /**
     * Last intent the screen started; capture reads its output extra, and tests answer it later.
     */
    private Intent started;

    /** FileProvider keeps its roots (this test's files dir) in a static cache: drop them. */
    @After
    public void clearFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Before
    public void setUp() {
        // Also cleared before the test, so FileProvider builds its roots from this test's files
        // dir and not from one cached earlier.
        clearFileProviderRoots();
        vaultDir = new File(StorageUtils.getPrivateDirectory(), "Trip");
        // The folder must exist before the screen saves into it.
        vaultDir.mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportActivity.class)
                .putExtra("currentDir", vaultDir.getPath());
        activity = Robolectric.buildActivity(ImportActivity.class, intent).setup().get();
    }

    /** Taps the entry; returns what the screen started and answers it as the started app would. */
    private Intent open(int entry, int resultCode) {
        activity.findViewById(entry).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        // The answer is delivered at once, before the started intent is returned.
        if (resultCode != NO_ANSWER) shadowOf(activity).receiveResult(started, resultCode, null);
        return started;
    }

    /** Starts a capture; returns the file the camera app is asked to write. */
    private File capture(int entry, String action) {
        // With the permission granted, the tap starts the capture action itself instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals(action, open(entry, NO_ANSWER).getAction());
        // The capture target is the last path segment of the EXTRA_OUTPUT Uri, looked up inside
        // the vault folder. This only finds the file if the camera is pointed straight into that
        // folder.
        return new File(vaultDir, ((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
    }

    @Test
    public void cameraPhotoLandsInTheVaultFolder() throws Exception {
        File photo = capture(R.id.llCamera, MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is "Image-" followed by digits, for example Image-1700000000000.jpg.
        assertTrue(photo.getName().matches("Image-\\d+\\.jpg"));
        assertTrue(photo.createNewFile()); // the camera app writes the photo, then answers
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);

        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelledVideoCaptureLeavesNoFile() throws Exception {
        File video = capture(R.id.llRecordVideo, MediaStore.ACTION_VIDEO_CAPTURE);
        assertTrue(video.createNewFile());
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);

        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling deletes the file the camera app had already created, and the screen stays
        // open.
        assertFalse(video.exists());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickersAndNoteOpenOnTheVaultFolder() {
        // without the storage permission it is asked for, and no picker opens
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", open(R.id.llGallery, NO_ANSWER).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Cancelled pickers leave the screen open, which is checked after the audio picker.
        Intent photos = open(R.id.llGallery, Activity.RESULT_CANCELED);
        assertEquals(MediaFolderActivity.class.getName(), photos.getComponent().getClassName());
        // Photo and video share MediaFolderActivity; MediaType.fromIntent reads which kind was
        // asked for from the intent.
        assertEquals(MediaType.PHOTO, MediaType.fromIntent(photos));
        Intent videos = open(R.id.llVideoGallery, Activity.RESULT_CANCELED);
        assertEquals(MediaType.VIDEO, MediaType.fromIntent(videos));
        Intent audio = open(R.id.llAudio, Activity.RESULT_CANCELED);
        assertEquals(AudioPhotoActivity.class.getName(), audio.getComponent().getClassName());
        assertFalse(activity.isFinishing());

        // An OK answer from the note editor finishes the screen with RESULT_OK.
        Intent note = open(R.id.llCreateText, Activity.RESULT_OK);
        assertEquals(ViewNoteActivity.class.getName(), note.getComponent().getClassName());
        // Every screen started from here gets the same vault folder path.
        for (Intent intent : new Intent[]{photos, videos, audio, note}) {
            assertEquals(vaultDir.getPath(), intent.getStringExtra("currentDir"));
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void newFolderIsMadeInTheVaultFolder() {
        activity.findViewById(R.id.llCreateFolder).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder-name dialog is hosted by a DialogFragment. Idling commits the fragment so it
        // is the first fragment of the manager.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Beach");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(new File(vaultDir, "Beach").isDirectory());
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Calling onCreateFolder directly with the same name exercises the path where the folder
        // cannot be made.
        activity.onCreateFolder(vaultDir.getPath(), "Beach"); // it exists now
        assertEquals("Error please try again", ShadowToast.getTextOfLatestToast());
    }
}
