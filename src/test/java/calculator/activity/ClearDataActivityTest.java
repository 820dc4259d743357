/*
 * Robolectric tests for the clear-cache and clear-data screen. setUp swaps RxJava's computation
 * scheduler for a virtual clock and runs io work inline on the calling thread. It also writes
 * files of known size into the cache and files directories before the activity is built. The
 * helpers click a row, drain the main looper, and press a button on the dialog that appeared.
 * Countdowns and the delayed wipe happen only when a test moves the clock. tearDown removes the
 * scheduler hooks.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import databinding.ClearDataBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {
    /**
     * Virtual time: timers on the computation scheduler fire only inside advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private ClearDataActivity activity;
    private ClearDataBinding binding;
    private File cached;

    @Before
    public void setUp() throws Exception {
        // The hooks are installed before the activity is built, so any timer or background load
        // set up during creation already uses them.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Context app = RuntimeEnvironment.getApplication();
        cached = new File(app.getCacheDir(), "thumb.bin");
        // 1536 bytes are shown as "1.5 kB" (1536 / 1024 = 1.5), and the 2048-byte file below as "2
        // kB".
        Files.write(cached.toPath(), new byte[1536]);
        Files.write(new File(app.getFilesDir(), "note.txt").toPath(), new byte[2048]);
        activity = Robolectric.buildActivity(ClearDataActivity.class).setup().get();
        binding = ClearDataBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @After
    public void tearDown() {
        // Resets the global RxJava hooks so the virtual clock and the inline io scheduler do not
        // carry over into later tests.
        RxJavaPlugins.reset();
    }

    private AlertDialog click(android.view.View row) {
        row.performClick();
        // Idling runs the work the click posted, including showing the dialog, before the latest
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * which is one of the DialogInterface button constants, and the looper is drained again so the
     * button's effects are in place.
     */
    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dataCleared() {
        // Robolectric's ActivityManager shadow reports whether the app asked the system to wipe
        // its user data.
        return shadowOf(activity.getSystemService(ActivityManager.class)).isApplicationUserDataCleared();
    }

    @Test
    public void settingsOpenTheCalculatorGateForManageSpace() {
        // manageSpaceActivityName is the screen the system settings open from the app's storage
        // page.
        ApplicationInfo info = activity.getApplicationInfo();
        // the passcode screen, which opens ClearDataActivity for a caller from settings
        assertEquals("calculator.activity.CalculatorActivity", info.manageSpaceActivityName);
    }

    @Test
    public void cacheIsClearedOnlyAfterConfirmation() {
        assertEquals("1.5 kB", binding.cacheSizeText.getText().toString());
        assertEquals("2 kB", binding.dataSizeText.getText().toString());

        // Cancelling the confirmation dismisses the dialog and leaves the cache file in place.
        press(click(binding.llClearCache), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cached.exists());

        press(click(binding.llClearCache), DialogInterface.BUTTON_POSITIVE);
        assertFalse(cached.exists());
        // The cache size label is recomputed after the delete.
        assertEquals("0 B", binding.cacheSizeText.getText().toString());
    }

    @Test
    public void dataIsClearedAfterCountdownAndConfirmation() {
        AlertDialog dialog = click(binding.llClearData);
        Button delete = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The delete button starts disabled and counts down from 5 in its label. It becomes
        // enabled only after 5 virtual seconds.
        assertFalse(delete.isEnabled());
        assertEquals("Delete All(5)", delete.getText().toString());
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delete.isEnabled());

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Application will quit in 1 sec", ShadowToast.getTextOfLatestToast());
        // Confirming does not wipe at once: the wipe waits on the virtual clock too, and 6 seconds
        // covers that delay.
        assertFalse(dataCleared());
        clock.advanceTimeBy(6, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dataCleared());
    }

    @Test
    public void cancelledClearDataKeepsData() {
        press(click(binding.llClearData), DialogInterface.BUTTON_NEGATIVE);
        // 20 seconds is well past both the countdown and the quit delay, so a wipe would have
        // fired by now had cancelling left one scheduled.
        clock.advanceTimeBy(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dataCleared());
    }
}
