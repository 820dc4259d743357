/*
 * Robolectric tests drive the lock screen that LockService shows as a dialog, and the same screen
 * as LockAppsActivity and AppLockHelperActivity, over an installed package labelled "Chat" with
 * the PIN "1234". setUp clears process-wide lock state and moves Rx computation work onto a
 * virtual clock, so timed steps only happen when wait() advances it. Each test opens the lock
 * through showLock or an activity controller and enters input through the real views. It then
 * checks the outcome through AppLockManager's current package, the started services and
 * activities, and the files written.
 */
package calculator.service;

import static calculator.service.AppLockDetectorsTest.CHAT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import calculator.activity.AppLockHelperActivity;
import calculator.activity.BackGroundsActivity;
import calculator.activity.LockAppsActivity;
import calculator.libs.patternLib.PatternLockView;
import calculator.utility.PrefUtils;

import com.calculator.vault.R;

import data.AppLockRepository;

import database.DatabaseHelper;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.util.concurrent.TimeUnit;

import lock.ServiceState;

import manager.AppLockManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSettings;

import pattern.PatternStore;

/** The lock screen over a locked app: LockService (and its activity forms). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Indexed by digit value, so type() turns '7' into DIGITS[7]. Any character other than 0–9
     * gives an index outside the array and throws.
     */
    private static final int[] DIGITS = {R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6,
            R.id.tv7, R.id.tv8, R.id.tv9};
    /**
     * A virtual clock: Rx timers and delays on the computation scheduler fire only when wait()
     * advances it.
     */
    private final TestScheduler time = new TestScheduler();
    private Application app;
    private ServiceController<LockService> lock;
    private Dialog screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // process-wide states that other tests' services may have left set
        ServiceState.lockServiceState().setOn(false);
        ServiceState.accessibilityState().setOn(false);
        ServiceState.getLockScreenState().setValue(false);
        manager.AppLockManager.getInstance().clearAllowedPackage();
        // From here on, delayed work goes to the virtual clock, and io work runs at once on the
        // calling thread, so results are there when the call returns.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ShadowSettings.setCanDrawOverlays(true);
        // Installs a package whose label is "Chat"; the app-name text and the fake cover's message
        // are checked against this label.
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // The PIN that every test enters to unlock.
        PrefUtils.putString("password", "1234");
    }

    @After
    public void tearDown() {
        // lock is null when a test never used the service or destroyed it and cleared the field
        // itself.
        if (lock != null) lock.destroy();
        // Restores the default schedulers so the virtual clock does not reach later tests.
        RxJavaPlugins.reset();
        AppLockManager.getInstance().clearAllowedPackage();
        ServiceState.getLockScreenState().setValue(false);
    }

    private void showLock(Intent intent) {
        // startCommand(0, 1) passes no flags and start id 1. The dialog the service shows while
        // starting becomes the screen, and wait(0) then runs whatever was posted for "now".
        lock = Robolectric.buildService(LockService.class, intent).create().startCommand(0, 1);
        screen = ShadowDialog.getLatestDialog();
        wait(0);
    }

    private void wait(int millis) {
        // Advance first, then idle: timers that fire may post to the main looper, and idling
        // before advancing would leave those posts unrun.
        time.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View screen, String pin) {
        // The char minus '0' is the digit, e.g. '4' is 52 − 48 = 4, which gives tv4.
        for (char c : pin.toCharArray()) screen.findViewById(DIGITS[c - '0']).performClick();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0, event time now, meta state 0. The event goes back to the pool after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private boolean unlocked() {
        // The app counts as unlocked when AppLockManager's current package is CHAT.
        return CHAT.equals(AppLockManager.getInstance().currentPackage());
    }

    @Test
    public void rightPinUnlocksAndThePollerLeavesTheAppOpen() {
        AppLockRepository.getInstance(app).lockApp(CHAT);
        // Clears the started-service queue so the next started service read is the one the poller
        // starts for the locked app.
        shadowOf(app).clearStartedServices();
        ServiceController<MyAppLockService> poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        AppLockDetectorsTest.toFront(CHAT);
        // Gives the poller 50 virtual ms to see CHAT in front. Its started intent is then used to
        // build the LockService, as the system would.
        wait(50);
        showLock(shadowOf(app).getNextStartedService());
        assertTrue(ServiceState.getLockScreenState().getValue());
        assertEquals("Chat", ((TextView) screen.findViewById(R.id.tvAppName)).getText().toString());

        type(screen.getWindow().getDecorView(), "1234");
        assertTrue(unlocked());
        // Stopping the service is delayed, so 250 virtual ms pass before checking that it stopped
        // itself.
        wait(250);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        lock.destroy();
        lock = null;
        assertFalse(ServiceState.getLockScreenState().getValue());
        // Another poll with CHAT still in front must not start a new lock, because CHAT is now
        // allowed.
        wait(50);
        assertNull(shadowOf(app).getNextStartedService());
        poller.destroy();
    }

    @Test
    public void wrongPinsUpToTheSetNumberTakeASelfie() {
        // With tryCount 2, the first wrong PIN writes nothing and the second one takes a selfie.
        // The camera permission and a front-facing camera let the capture find a camera.
        PrefUtils.putInt("tryCount", 2);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        showLock(new Intent().putExtra("packName", CHAT));
        View view = screen.getWindow().getDecorView();

        type(view, "0000");
        assertFalse(new File(app.getFilesDir(), "selfieVault").exists());
        type(view, "9999");
        File[] selfies = new File(app.getFilesDir(), "selfieVault").listFiles();
        assertEquals(1, selfies.length);
        assertEquals("Chat", new DatabaseHelper(app).getIntruders().get(0).appName);
        assertEquals(selfies[0].getPath(), PrefUtils.getString("filePath", null));
        assertFalse(unlocked());

        // After an intrusion, the right PIN opens ShowSelfieService instead of only unlocking.
        type(view, "1234");
        assertEquals(ShowSelfieService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void patternUnlocks() {
        PrefUtils.putBoolean("isPattern", true);
        PatternStore.savePattern("0124");
        showLock(new Intent().putExtra("packName", CHAT));
        PatternLockView pattern = screen.findViewById(R.id.patternLockView);
        // w and h are one cell's size. (w/2, h/2) is the centre of the top-left cell and 2.5w is
        // the centre of the third column.
        float w = pattern.getWidth() / 3f, h = pattern.getHeight() / 3f;
        // The drag runs along the top row from the left cell to the right cell, crossing the
        // middle one, and then down to the centre cell. With cells numbered 0–8 row by row this is
        // 0,1,2,4, the saved "0124".
        touch(pattern, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(pattern, MotionEvent.ACTION_MOVE, 2.5f * w, h / 2);
        touch(pattern, MotionEvent.ACTION_MOVE, 1.5f * w, 1.5f * h);
        touch(pattern, MotionEvent.ACTION_UP, 1.5f * w, 1.5f * h);
        assertEquals("Success", ((TextView) screen.findViewById(R.id.tvMessage)).getText().toString());
        assertTrue(unlocked());
    }

    @Test
    public void fingerprintUnlocks() {
        PrefUtils.putBoolean("isFinger", true);
        // The fake sensor reports hardware and one enrolled print. wait(150) lets the delayed
        // sensor start show its icon, and the success callback then runs on the next wait(0).
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        showLock(new Intent().putExtra("packName", CHAT));
        wait(150);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivFingerprint).getVisibility());
        sensor.authenticationSucceeds();
        wait(0);
        assertTrue(unlocked());
    }

    @Test
    public void fakeCoverHidesTheLockUntilSwipedRight() {
        // The fake cover shows a crash message built from the app label. A drag of 400 px to the
        // right on its button must hide it.
        PrefUtils.putBoolean("isFakeCover", true);
        showLock(new Intent().putExtra("packName", CHAT));
        View cover = screen.findViewById(R.id.fakeCoverStub);
        assertEquals("Unfortunately, Chat has stopped",
                ((TextView) cover.findViewById(R.id.tvMessage)).getText().toString());
        View button = cover.findViewById(R.id.btnSwipe);
        touch(button, MotionEvent.ACTION_DOWN, 0, 10);
        touch(button, MotionEvent.ACTION_UP, 400, 10);
        assertEquals(View.GONE, cover.getVisibility());
    }

    @Test
    public void backOrBackgroundsLeaveTheAppLocked() {
        showLock(new Intent().putExtra("packName", CHAT));
        screen.findViewById(R.id.btnBackgrounds).performClick();
        Intent backgrounds = shadowOf(app).getNextStartedActivity();
        assertEquals(BackGroundsActivity.class.getName(), backgrounds.getComponent().getClassName());
        assertTrue(backgrounds.getBooleanExtra("fromLock", false));
        // The first service is destroyed here; showLock then replaces lock, and tearDown destroys
        // the second one.
        lock.destroy();

        showLock(new Intent().putExtra("packName", CHAT));
        // Back sends the user to the home screen. A PIN typed afterwards must not unlock the app.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        type(screen.getWindow().getDecorView(), "1234");
        assertFalse(unlocked());
    }

    @Test
    public void lockActivityUnlocksWithTheKeypadAndTakesItsOwnSelfie() {
        // With tryCount 1, the first wrong PIN already takes a selfie. wait(1000) gives the
        // activity's delayed capture a virtual second.
        PrefUtils.putInt("tryCount", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = new Intent(app, LockAppsActivity.class).putExtra("packName", CHAT);
        LockAppsActivity activity = Robolectric.buildActivity(LockAppsActivity.class, intent).setup().get();
        View view = activity.getWindow().getDecorView();
        type(view, "5555");
        wait(1000);
        assertEquals(1, new File(app.getFilesDir(), "selfieVault").listFiles().length);

        type(view, "1234");
        assertTrue(unlocked());
        // Finishing is delayed past the unlock, so 250 virtual ms pass before it is checked.
        wait(250);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockActivityLeavesTheBackgroundsPickerOnTop() {
        Intent intent = new Intent(app, LockAppsActivity.class).putExtra("packName", CHAT);
        ActivityController<LockAppsActivity> activity = Robolectric.buildActivity(LockAppsActivity.class, intent).setup();
        activity.get().findViewById(R.id.btnBackgrounds).performClick();
        assertEquals(BackGroundsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.get().isFinishing());
        // Tearing the activity down must not start another screen and must leave CHAT locked.
        activity.pause().stop().destroy();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(unlocked());
    }

    @Test
    public void helperActivityStartsTheLockAndClosesWithIt() {
        Intent intent = new Intent(app, AppLockHelperActivity.class).putExtra("packName", CHAT);
        AppLockHelperActivity helper = Robolectric.buildActivity(AppLockHelperActivity.class, intent).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockService.class.getName(), service.getComponent().getClassName());
        assertEquals(CHAT, service.getStringExtra("packName"));
        // Sets the lock-screen state to false as the lock does when it closes. The helper must
        // finish in response.
        ServiceState.getLockScreenState().setValue(false);
        assertTrue(helper.isFinishing());
    }
}
