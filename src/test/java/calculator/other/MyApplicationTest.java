/*
 * Checks MyApplication's start-up and background behaviour. Prefs are changed and `onCreate` is
 * called again, which stands for a later start of the app. Face-down is driven by feeding an
 * accelerometer event to the registered listeners. Re-locking is observed as a started intent for
 * CalculatorActivity after the process lifecycle is sent to ON_STOP.
 */
package calculator.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import calculator.activity.CalculatorActivity;
import calculator.activity.MainActivity;
import calculator.broadcast.SureAppReceiver;
import calculator.utility.PrefUtils;

import facedown.FaceDownManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The application: night mode, face-down, the package receiver and the re-lock in the background. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    /**
     * Robolectric builds the application class named in the manifest, so the cast gives the
     * MyApplication whose `onCreate` already ran.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void startupSetsNightModeFromPrefsAndListensForPackages() {
        // With no prefs set, the first start leaves night mode off.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        boolean listens = false;
        // `listens` becomes true only if one SureAppReceiver filter has both the package-added
        // action and the "package" data scheme.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            listens |= w.broadcastReceiver instanceof SureAppReceiver
                    && w.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED) && w.intentFilter.hasDataScheme("package");
        }
        assertTrue(listens);

        PrefUtils.putBoolean("isNightMode", true);
        PrefUtils.putBoolean("faceDown", true);
        // The sensor is added before the second `onCreate`, so face-down detection finds an
        // accelerometer to listen to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        sensors.addSensor(accelerometer);
        app.onCreate(); // the next start
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A z value close to minus gravity means the screen faces the ground. The app answers by
        // starting the home screen.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.7f}).build());
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        // The manager is a singleton, so it is stopped here to keep its sensor listener from
        // reaching later tests.
        FaceDownManager.getInstance().stop();
    }

    /**
     * The process goes to the background (ProcessLifecycleOwner's ON_STOP, sent here directly: in
     * one test JVM that owner stays bound to the first Application made).
     */
    private void processStops() {
        // ON_START is sent first, so every call passes through a start and then a stop, even when
        // a test calls this twice.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @Test
    public void vaultLocksAgainWhenTheAppStopsWithTheScreenOff() {
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity vault = controller.get();

        processStops(); // screen on: switching apps leaves the vault open
        // With the screen on, a background stop starts nothing.
        assertNull(shadowOf(vault).getNextStartedActivity());

        // A non-interactive PowerManager makes the next stop count as happening with the screen
        // off.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        processStops();
        Intent lock = shadowOf(vault).getNextStartedActivity();
        assertEquals(CalculatorActivity.class.getName(), lock.getComponent().getClassName());
        // The extra tells CalculatorActivity that this start is a re-lock.
        assertTrue(lock.getBooleanExtra("isFromLockAgain", false));
        controller.destroy(); // ends the vault's first-run hint timer, which would fire in a later test
    }
}
