/*
 * Tests the photo viewer, which pages through the image entries of the published vault list in a
 * ViewPager. It also offers a slideshow, rotate, share, unlock, delete and details. As in the
 * video test, RxJava IO runs inline and computation timers follow a TestScheduler. tick() advances
 * that clock and the looper together, so timed steps such as the slideshow and bar hiding happen
 * when a test asks. The folder holds a.png, a text file named clip.mp4, and b.png; the viewer
 * skips the clip, so there are two pages and list position 2 opens b.png on page 1.
 */
package calculator.activity;

import static calculator.activity.VaultFiles.find;
import static calculator.activity.VaultFiles.idle;
import static calculator.activity.VaultFiles.idleFor;
import static calculator.activity.VaultFiles.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import calculator.utility.PrefUtils;
import calculator.utility.StorageUtils;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.calculator.vault.R;

import databinding.ViewImageBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewImageActivityTest {
    private final TestScheduler clock = new TestScheduler();
    private VaultFiles vault;
    private ActivityController<ViewImageActivity> controller;
    private ViewImageActivity activity;
    private ViewImageBinding binding;

    @Before
    public void setUp() throws Exception {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        vault = new VaultFiles("Photos").photo("a.png", 4, 3).file("clip.mp4", "not a video").photo("b.png", 6, 2);
    }

    @After
    public void tearDown() {
        // controller is still null if a test fails before calling open.
        if (controller != null) controller.destroy();
        RxJavaPlugins.reset();
    }

    private void open(int position) {
        vault.publish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        activity = controller.get();
        // Gives the window focus directly, as a running device would, before the views are bound
        // and checked.
        activity.onWindowFocusChanged(true);
        binding = ViewImageBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        idle();
    }

    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        // Idling the looper for 1000 ms lets the UI updates posted by the scheduler run.
        idleFor(1000);
    }

    private String title() {
        return binding.tvTitle.getText().toString();
    }

    /** Picks an entry of the popup menu that "More" opens. */
    private void more(String entry) {
        binding.ivMore.performClick();
        idle();
        // The popup menu is a window of its own, so each root view is searched for a ListView with
        // an entry whose text matches.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            ListView list = find(WindowManagerGlobal.getInstance().getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        // When no window holds the entry, the test fails and names it.
        throw new AssertionError(entry);
    }

    private void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // A down and an up 10 ms apart at one point make a tap; idling 1000 ms lets any delayed
        // tap handling run before the checks.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        idleFor(1000);
    }

    @Test
    public void opensAtThePositionSwipesAndRunsTheSlideshowAtTheSetInterval() {
        // With an interval of 4 seconds, ticks of 3 and then 1 move the slide to b.png at 4
        // seconds; 4 more wrap it back to a.png.
        PrefUtils.putInt("interval", 4);
        open(2);
        assertEquals("b.png", title());
        binding.viewPager.setCurrentItem(0, false);
        idle();
        assertEquals("a.png", title());
        binding.ivPlay.performClick();
        assertEquals(View.VISIBLE, binding.ivPause.getVisibility());
        assertEquals(View.GONE, binding.ivPlay.getVisibility());
        tick(3);
        assertEquals("a.png", title());
        tick(1);
        assertEquals("b.png", title());
        tick(4);
        assertEquals("a.png", title());
        binding.ivPause.performClick();
        assertEquals(View.VISIBLE, binding.ivPlay.getVisibility());
        // After pausing, even 8 seconds move no page.
        tick(8);
        assertEquals("a.png", title());
    }

    @Test
    public void thePhotoInFrontStaysWhenTheFolderChangesAndTheScreenIsRebuilt() throws Exception {
        open(0);
        binding.viewPager.setCurrentItem(1, false);
        idle();
        assertEquals("b.png", title());
        vault.photo("c.png", 2, 2); // a newer photo comes first, as after an import
        // c.png now comes first, which moves b.png from page 1 to page 2.
        Collections.rotate(vault.items, 1);
        vault.publish();
        idle();
        assertEquals("b.png", title());
        assertEquals(2, binding.viewPager.getCurrentItem());

        // Recreating checks that the photo on screen survives a configuration change; the new
        // activity has to be bound again.
        controller.recreate();
        activity = controller.get();
        binding = ViewImageBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        idle();
        assertEquals("b.png", title());
    }

    @Test
    public void rotateTurnsThePhotoAndTapOrZoomHideTheBars() {
        open(0);
        binding.ivRotate.performClick();
        // Each click turns the photo 90 degrees, so two clicks give 180.
        binding.ivRotate.performClick();
        GestureImageView page = find(binding.viewPager, GestureImageView.class);
        assertEquals(180f, page.getRotation(), 0f);

        // The first tap hides the bars and the second shows them again.
        tap(page);
        assertEquals(View.GONE, binding.topBar.getVisibility());
        tap(page);
        assertEquals(View.VISIBLE, binding.topBar.getVisibility());
        // While zoomed, the bars stay up after 5 seconds; once the zoom is reset, the same wait
        // hides them.
        page.getController().getState().zoomTo(2f, 0, 0);
        page.getController().updateState();
        tick(5);
        assertEquals(View.VISIBLE, binding.topBar.getVisibility());
        page.getController().resetState();
        tick(5);
        assertEquals(View.GONE, binding.topBar.getVisibility());
    }

    @Test
    public void shareSendsTheShownPhoto() {
        open(2);
        binding.ivShare.performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // The stream is the FileProvider URI of b.png, the photo on screen.
        assertEquals("content://calculator.activity.VideoViewNEWActivity/vault/locker1762/Photos/b.png",
                String.valueOf(send.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void unlockRestoresThePhotoToPublicStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2);
        more("Unlock");
        // Clicking leftPanel moves b.png out of the vault into the app directory, and the status
        // then reads "Ok".
        ShadowDialog.getLatestDialog().findViewById(R.id.leftPanel).performClick();
        idle();
        assertTrue(new File(StorageUtils.getAppDirectory(), "b.png").isFile());
        assertFalse(new File(vault.folder, "b.png").exists());
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.statusText);
        assertEquals("Ok", status.getText().toString());
        status.performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteAfterCountdownRemovesThePhoto() {
        open(0);
        more("Delete");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm button starts disabled and is enabled after 4 seconds of the test clock.
        assertFalse(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tick(4);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(vault.folder, "a.png").exists());
        // Only the photo on screen, a.png, is deleted.
        assertTrue(new File(vault.folder, "b.png").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsListNamePathAndDimension() {
        open(2);
        more("Details");
        RecyclerView rows = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // Rows 0, 1 and 4 hold the name, the path from "Vault", and the size, which is 6x2 because
        // b.png was written 6 by 2.
        List<String> values = texts(rows, R.id.valueText);
        assertEquals("b.png", values.get(0));
        assertEquals("Vault/Photos/b.png", values.get(1));
        assertEquals("6x2", values.get(4));
    }

    @Test
    public void noPhotosClosesAndRefusedPermissionExportsNothing() {
        // Removes both photos, leaving only clip.mp4, which the viewer does not show.
        vault.items.removeIf(item -> item.name.endsWith(".png"));
        open(0);
        assertEquals("No images available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Calls onFileAction directly on the finished activity; without permission it asks for
        // WRITE_EXTERNAL_STORAGE first.
        activity.onFileAction(StorageUtils.getAppDirectory(), new ArrayList<>(vault.items));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // When the request is denied, no fragment is added, so no export starts.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
