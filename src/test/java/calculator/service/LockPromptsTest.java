/*
 * Covers the app lock's other screens. `setUp` installs a package labelled "Chat" under CHAT and
 * registers SureAppReceiver for package broadcasts. That lets `installed` send
 * ACTION_PACKAGE_ADDED and read back whichever service the receiver started. The new-app prompt,
 * the intruder selfie and the hint bar each run as services; tests build them with Robolectric,
 * then check the dialog, activity or window they show. They also check the database row, prefs and
 * self-stop that follow. RxJava computation work runs on a TestScheduler, so the hint bar's
 * timeout can be advanced by hand.
 */
package calculator.service;

import static calculator.service.AppLockDetectorsTest.CHAT;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import calculator.activity.IntruderSettingActivity;
import calculator.activity.NewAppActivity;
import calculator.broadcast.SureAppReceiver;
import calculator.utility.PrefUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

import data.AppLockRepository;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the app lock shows besides the lock: the new-app prompt, the intruder's selfie, the hint bar. */
@RunWith(RobolectricTestRunner.class)
public class LockPromptsTest {
    /**
     * Replaces RxJava's computation scheduler in `setUp`, so the hint bar's timer moves only when
     * advanced.
     */
    private final TestScheduler time = new TestScheduler();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        // This label is what the prompt title and the selfie message show.
        chat.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(app.getPackageManager()).installPackage(chat);
        // as MyApplication registers it
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        app.registerReceiver(new SureAppReceiver(), filter);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * The update flag travels as EXTRA_REPLACING. Idling delivers the broadcast, and the return is
     * null when the receiver started nothing.
     */
    private Intent installed(boolean update) {
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHAT))
                .putExtra(Intent.EXTRA_REPLACING, update));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void newAppBringsThePromptAndLockAddsIt() {
        // "instaLock" must be on for a fresh install to bring up the prompt.
        PrefUtils.putBoolean("instaLock", true);
        Intent ask = installed(false);
        assertEquals(NewAppService.class.getName(), ask.getComponent().getClassName());
        assertEquals(CHAT, ask.getStringExtra("packName"));

        ShadowSettings.setCanDrawOverlays(true);
        // With overlay permission, the service shows its question as a dialog over other apps.
        Robolectric.buildService(NewAppService.class, ask).create().startCommand(0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lock Chat?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button locks the app: its row in "apps" gets state 1, and the repository
        // reports itself enabled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor row = AppLockRepository.getInstance(app).getReadableDatabase()
                .rawQuery("SELECT state FROM apps WHERE package = ?", new String[]{CHAT})) {
            assertTrue(row.moveToFirst());
            assertEquals(1, row.getInt(0));
        }
        assertTrue(AppLockRepository.getInstance(app).isEnabled());
    }

    @Test
    public void updatesOrTheSettingOffAskNothingAndNoOverlayAsksOnTheScreen() {
        // With "instaLock" off, nothing starts; with it on, an update still starts nothing.
        assertNull(installed(false));
        PrefUtils.putBoolean("instaLock", true);
        assertNull(installed(true));

        // Overlay permission is not granted in this test, so the service opens NewAppActivity
        // instead and stops itself.
        NewAppService service = Robolectric.buildService(NewAppService.class, installed(false)).create().startCommand(0, 1).get();
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(NewAppActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(CHAT, screen.getStringExtra("packName"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void intrudersSelfieShowsAfterTheUnlockOnce() throws Exception {
        File photo = new File(app.getFilesDir(), "selfie.jpg");
        assertTrue(photo.createNewFile());
        // The selfie service reads the photo path, its time, the app's name and package, and the
        // "showSelfie" flag from these prefs.
        PrefUtils.putString("filePath", photo.getPath());
        PrefUtils.putString("fileTime", "01-02-2025 10:00:00");
        PrefUtils.putString("appName", "Chat");
        PrefUtils.putString("appPackage", CHAT);
        PrefUtils.putBoolean("showSelfie", true);
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<ShowSelfieService> selfie = Robolectric.buildService(ShowSelfieService.class).create();
        // Two seconds of main-looper time let the service's delayed display run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the selfie's own dialog (a timer of another test may show one more)
        View view = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == android.app.Dialog.class)
                .findFirst().get().getWindow().getDecorView();
        assertEquals("This person tried to unlock app: Chat",
                ((TextView) view.findViewById(R.id.message)).getText().toString());
        // The settings button opens IntruderSettingActivity and stops the service.
        view.findViewById(R.id.settingsButton).performClick();
        assertEquals(IntruderSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shadowOf(selfie.get()).isStoppedBySelf());
        // Destroying the service sets "showSelfie" to false and empties "filePath", so the same
        // selfie is not shown again.
        selfie.destroy();
        assertFalse(PrefUtils.getBoolean("showSelfie", true));
        assertEquals("", PrefUtils.getString("filePath", null));
    }

    @Test
    public void accessibilityGuideShowsTheHintBarForAWhile() {
        // The hint bar is a window over other apps, so overlay permission is needed for it to be
        // added.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        // Passing true starts TemporaryHintService with "showIcon" set.
        UiUtils.showAccessibilityGuide(app, true);
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent.getBooleanExtra("showIcon", false));
        ServiceController<TemporaryHintService> hint =
                Robolectric.buildService(TemporaryHintService.class, intent).create().startCommand(0, 1);
        // The shadow window manager lists the views the service added, and the first one is the
        // bar.
        ShadowWindowManagerImpl windows = Shadow.extract(hint.get().getSystemService(WindowManager.class));
        View bar = windows.getViews().get(0);
        assertTrue(((TextView) bar.findViewById(R.id.hintText)).getText().toString().contains("Calculator"));
        // 3500 ms of scheduler time is enough for the bar's timer to stop the service, and
        // destroying it removes the bar from the window manager.
        time.advanceTimeBy(3500, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(hint.get()).isStoppedBySelf());
        hint.destroy();
        assertFalse(windows.getViews().contains(bar));
    }
}
