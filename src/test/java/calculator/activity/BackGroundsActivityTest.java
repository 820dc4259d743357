/*
 * Checks that the lock-screen background chooser writes the chosen picture to lock_bg.jpg in the
 * app's files directory. The picture can come from the built-in grid or from a gallery pick. setUp
 * makes the IO scheduler run work at once on the calling thread, so the file exists as soon as the
 * main looper has idled.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.calculator.vault.R;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import databinding.ActivityBackgroundsBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackGroundsActivityTest {
    private BackGroundsActivity activity;
    private ActivityBackgroundsBinding binding;
    private File lockBackground;

    @Before
    public void setUp() {
        // Trampoline runs each IO task synchronously where it is scheduled; tearDown undoes this
        // with RxJavaPlugins.reset so other tests get the real schedulers.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        activity = Robolectric.buildActivity(BackGroundsActivity.class).setup().get();
        binding = ActivityBackgroundsBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        lockBackground = new File(activity.getFilesDir(), "lock_bg.jpg");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void pickFromGallery(Uri picked) {
        binding.btnGallery.performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridChoiceIsSavedForTheLockScreen() throws Exception {
        assertEquals(4, binding.recyclerView.getAdapter().getItemCount());
        // Child 1 is the second grid cell, which maps to drawable lock_bg_2, as the byte
        // comparison below checks.
        binding.recyclerView.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        byte[] bundled = ByteStreams.toByteArray(activity.getResources().openRawResource(R.drawable.lock_bg_2));
        // An exact byte match shows the resource is copied as is, not re-encoded.
        assertArrayEquals(bundled, Files.toByteArray(lockBackground));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPictureIsSavedForTheLockScreen() throws Exception {
        File picture = new File(activity.getCacheDir(), "photo.jpg");
        Files.write(new byte[]{1, 2, 3}, picture);
        pickFromGallery(Uri.fromFile(picture));
        // The three bytes come back unchanged, so a gallery picture is copied verbatim.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.toByteArray(lockBackground));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreadablePictureIsRefused() {
        // gone.jpg is never created, so opening the uri fails.
        pickFromGallery(Uri.fromFile(new File(activity.getCacheDir(), "gone.jpg")));
        assertEquals("Error setting gallery background\n try again", ShadowToast.getTextOfLatestToast());
        assertFalse(lockBackground.exists());
        // On failure no file is written and the screen stays open, so the user can pick again.
        assertFalse(activity.isFinishing());
    }
}
