/*
 * Tests the two detectors that bring up the lock for a locked app. MyAppLockService polls usage
 * stats on RxJava's computation scheduler, which a TestScheduler replaces, so each `nextPoll` runs
 * one tick. WindowChangeDetectingService reacts to accessibility window events. `setUp` clears the
 * process-wide ServiceState flags and allowed packages, then locks CHAT, so every test starts with
 * one locked app and no detector running. Outcomes are read from the services and activities
 * Robolectric records as started, and from the alarm scheduled when the poller dies.
 */
package calculator.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;

import calculator.activity.LockAppsActivity;
import calculator.utility.PrefUtils;

import data.AppLockRepository;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSettings;

/** The lock detectors: the usage-stats poller MyAppLockService and the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class AppLockDetectorsTest {
    static final String CHAT = "com.example.chat";
    /**
     * Standing in for the computation scheduler, it lets tests move the poll timer forward by
     * exact amounts.
     */
    private final TestScheduler time = new TestScheduler();
    private Application app;
    /**
     * Held in a field so `tearDown` can destroy it; tests that destroy it themselves set it to
     * null so it is not destroyed twice.
     */
    private ServiceController<MyAppLockService> poller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // process-wide states that other tests' services may have left set
        ServiceState.lockServiceState().setOn(false);
        ServiceState.accessibilityState().setOn(false);
        ServiceState.getLockScreenState().setValue(false);
        manager.AppLockManager.getInstance().clearAllowedPackage();
        // This must be in place before any service starts, or the poll interval would be scheduled
        // on real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        // With overlay permission the lock is shown through LockService; one test turns the
        // permission off to get the activity instead.
        ShadowSettings.setCanDrawOverlays(true);
        AppLockRepository.getInstance(app).setLockState(CHAT, 1);
        AppLockRepository.getInstance(app).lockApp(CHAT);
        shadowOf(app).clearStartedServices(); // the poller's start that locking asked for
    }

    @After
    public void tearDown() {
        // Destroying the poller keeps its timer and foreground state out of the next test.
        if (poller != null) poller.destroy();
        RxJavaPlugins.reset();
        AppLockManager.getInstance().clearAllowedPackage();
    }

    /** The app brought to the front now, as usage stats report it. */
    public static void toFront(String pkg) {
        UsageStatsManager usage = RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class);
        // The event is stamped just before now, so it already lies in the past when the poller
        // next reads events.
        shadowOf(usage).addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private Intent nextPoll() {
        // Advancing 50 ms moves the scheduler one poll forward in these tests, and idling runs
        // whatever the poll posted to the main thread. The result is null when no service was
        // started.
        time.advanceTimeBy(50, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void lockedAppInFrontBringsTheLockUntilUnlocked() {
        poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        // The poller runs in the foreground under this notification id; HelperService is checked
        // against the same id below.
        assertEquals(11259186, shadowOf(poller.get()).getLastForegroundNotificationId());
        toFront("com.example.mail");
        // An app that is not locked coming to the front starts nothing.
        assertNull(nextPoll());

        toFront(CHAT);
        Intent lock = nextPoll();
        assertEquals(LockService.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("packName"));

        // unlocked on the lock screen: left alone until the screen goes off
        AppLockManager.getInstance().allowPackage(CHAT);
        // An allowed package is skipped on later polls.
        assertNull(nextPoll());
        // Screen off clears the allowance, so the next poll brings the lock back.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(LockService.class.getName(), nextPoll().getComponent().getClassName());
    }

    @Test
    public void withoutOverlayTheLockIsTheActivity() {
        ShadowSettings.setCanDrawOverlays(false);
        poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        toFront(CHAT);
        nextPoll();
        // Without overlay permission, the lock opens as LockAppsActivity with the package name.
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockAppsActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(CHAT, lock.getStringExtra("packName"));
    }

    @Test
    public void runsOnlyWhenNeededAndRestartsAfterAnUnexpectedStop() {
        // While "isFrozen" is true, `ensureRunning` starts nothing.
        PrefUtils.putBoolean("isFrozen", true);
        MyAppLockService.ensureRunning(app);
        assertNull(shadowOf(app).getNextStartedService());
        PrefUtils.putBoolean("isFrozen", false);
        MyAppLockService.ensureRunning(app);
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        // Being destroyed without a stop request schedules an alarm that restarts the poller as a
        // foreground service, through an immutable PendingIntent.
        poller.destroy();
        poller = null;
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowPendingIntent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation);
        assertTrue(restart.isForegroundService() && restart.isImmutable());
        assertEquals(MyAppLockService.class.getName(), restart.getSavedIntent().getComponent().getClassName());

        // asked to stop: no restart
        poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        // A second start command carrying "stopSelf" makes the service stop itself, and the
        // destroy after that schedules no alarm.
        poller.withIntent(new Intent().putExtra("stopSelf", true)).startCommand(0, 2);
        assertTrue(shadowOf(poller.get()).isStoppedBySelf());
        poller.destroy();
        poller = null;
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void accessibilityTakesOverAndHandsBackToThePoller() {
        poller = Robolectric.buildService(MyAppLockService.class).create().startCommand(0, 1);
        ServiceController<WindowChangeDetectingService> access =
                Robolectric.buildService(WindowChangeDetectingService.class).create();
        // Connecting the accessibility service turns its state on, and the running poller stops
        // itself in response.
        access.get().onServiceConnected();
        assertTrue(ServiceState.accessibilityState().isOn());
        assertTrue(shadowOf(poller.get()).isStoppedBySelf());
        poller.destroy();
        poller = null;

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(CHAT);
        // A window change to CHAT starts a service whose "packName" is CHAT.
        access.get().onAccessibilityEvent(event);
        assertEquals(CHAT, shadowOf(app).getNextStartedService().getStringExtra("packName"));

        // Destroying the accessibility service turns its state off and starts the poller again, so
        // detection never lapses.
        access.destroy();
        assertFalse(ServiceState.accessibilityState().isOn());
        assertEquals(MyAppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void helperServiceLeavesTheForegroundAtOnce() {
        // HelperService enters the foreground with the same id, then at once leaves the foreground
        // and stops itself.
        HelperService helper = Robolectric.buildService(HelperService.class).create().startCommand(0, 1).get();
        assertEquals(11259186, shadowOf(helper).getLastForegroundNotificationId());
        assertTrue(shadowOf(helper).isForegroundStopped());
        assertTrue(shadowOf(helper).isStoppedBySelf());
    }
}
