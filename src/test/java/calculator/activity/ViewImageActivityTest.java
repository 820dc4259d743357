package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import calculator.utility.PrefUtils;

import com.alexvasilkov.gestures.views.GestureImageView;
import calculator.utility.StorageUtils;

import com.calculator.vault.R;

import databinding.ViewImageBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
        if (controller != null) controller.destroy();
        RxJavaPlugins.reset();
    }

    private void open(int position) {
        vault.publish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        activity = controller.get();
        activity.onWindowFocusChanged(true);
        binding = ViewImageBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tick(int seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    /** Picks an entry of the popup menu that "More" opens. */
    private void more(String entry) {
        binding.ivMore.performClick();
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            if (list == null) continue;
            for (int i = 0; i < list.getCount(); i++) {
                if (entry.equals(String.valueOf(list.getItemAtPosition(i)))) {
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void opensAtThePhotoOfThePositionAndSwipes() {
        open(2);
        assertEquals("b.png", binding.tvTitle.getText().toString());
        binding.viewPager.setCurrentItem(0, false);
        idle();
        assertEquals("a.png", binding.tvTitle.getText().toString());
    }

    @Test
    public void slideshowAdvancesAtTheIntervalFromSettings() {
        PrefUtils.putInt("interval", 4);
        open(0);
        binding.ivPlay.performClick();
        idle();
        assertEquals(View.VISIBLE, binding.ivPause.getVisibility());
        assertEquals(View.GONE, binding.ivPlay.getVisibility());
        tick(3);
        assertEquals(0, binding.viewPager.getCurrentItem());
        tick(1);
        assertEquals(1, binding.viewPager.getCurrentItem());
        tick(4);
        assertEquals(0, binding.viewPager.getCurrentItem());

        binding.ivPause.performClick();
        idle();
        assertEquals(View.VISIBLE, binding.ivPlay.getVisibility());
        tick(8);
        assertEquals(0, binding.viewPager.getCurrentItem());
    }

    @Test
    public void rotateTurnsTheShownPhotoAndTapOrZoomHideTheBars() {
        open(0);
        binding.ivRotate.performClick();
        binding.ivRotate.performClick();
        GestureImageView page = find(binding.viewPager, GestureImageView.class);
        assertEquals(180f, page.getRotation(), 0f);

        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, binding.topBar.getVisibility());
        now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, binding.topBar.getVisibility());

        // zoomed in, the bars no longer hide by themselves
        page.getController().getState().zoomTo(2f, 0, 0);
        page.getController().updateState();
        tick(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, binding.topBar.getVisibility());
        page.getController().resetState();
        tick(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://calculator.activity.VideoViewNEWActivity/vault/locker1762/Photos/b.png", stream.toString());
    }

    @Test
    public void unlockRestoresThePhotoToPublicStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(2);
        more("Unlock");
        AlertDialog where = (AlertDialog) ShadowDialog.getLatestDialog();
        where.findViewById(R.id.leftPanel).performClick();
        idle();

        File restored = new File(StorageUtils.getAppDirectory(), "b.png");
        assertTrue(restored.isFile());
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
        assertFalse(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        tick(4);
        assertTrue(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(vault.folder, "a.png").exists());
        assertTrue(new File(vault.folder, "b.png").exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailsListNameSizeAndDimension() {
        open(2);
        more("Details");
        ViewGroup list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(((TextView) row.findViewById(R.id.keyText)).getText() + "=" + ((TextView) row.findViewById(R.id.valueText)).getText());
        }
        assertEquals("Filename=b.png", texts.get(0));
        assertEquals("File Path=Vault/Photos/b.png", texts.get(1));
        assertTrue(texts.contains("Picture Dimension=6x2"));
    }

    @Test
    public void noPhotosClosesAndRefusedPermissionExportsNothing() {
        vault.items.removeIf(item -> item.name.endsWith(".png"));
        open(0);
        assertEquals("No images available", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity.onFileAction(StorageUtils.getAppDirectory(), new ArrayList<>(vault.items));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
