/*
 * Drives the calculator screen under Robolectric through its keypad and its ways into the vault.
 * It covers sums, the passcode on first run and later, needEqual mode, the doubled-digit reset
 * code, a passcode entered when launched from system settings, and fingerprint unlock. open stores
 * the preferences before each activity is built. press clicks buttons and then idles the looper,
 * and started reads the next launched activity, or null when none.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import calculator.utility.PrefUtils;

import com.calculator.vault.R;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The launcher: a working calculator that opens the vault on the passcode. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorActivityTest {
    private ActivityController<CalculatorActivity> controller;
    private CalculatorActivity activity;

    @Before
    public void setUp() {
        // IO work runs synchronously on the calling thread, so a press's result is visible right
        // after press returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        state.LockState.getInstance().setLocked(false); // a reset screen left open by another test
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void open(String passcode, boolean needEqual) {
        // null skips writing mpass, so the first-run path finds no passcode.
        if (passcode != null) PrefUtils.putString("mpass", passcode);
        PrefUtils.putBoolean("needEqual", needEqual);
        // Each call builds a new activity; the second open in a test replaces the first one in
        // activity.
        controller = Robolectric.buildActivity(CalculatorActivity.class).setup();
        activity = controller.get();
    }

    private void press(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void keypadWorksOutSumsRefusesDivisionByZeroWithClickAndVibration() {
        open("1234", false);
        // Reaches into the sound player's pool and marks the click sound loaded; without that, the
        // shadow would not record it as played.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundPlayer"), "soundPool");
        shadowOf(pool).notifyResourceLoaded(R.raw.click, true);

        press(R.id.digit1, R.id.digit2, R.id.plus, R.id.digit3);
        // After 1, 2, + and 3, the expression line holds "12+" while the 3 is still being typed.
        assertEquals("12+", text(R.id.expressionText));
        press(R.id.btEqual);
        // 12 + 3 gives 15 on the input line.
        assertEquals("15", text(R.id.inputText));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click));
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        // Reset clears the entry first, so 7 / 0 is worked out on its own.
        press(R.id.btReset, R.id.digit7, R.id.divide, R.id.digit0, R.id.btEqual);
        assertEquals("Calculation not possible", ShadowToast.getTextOfLatestToast());
        // The refused division leaves the expression at "0", and no screen is opened.
        assertEquals("0", text(R.id.expressionText));
        assertNull(started());
    }

    @Test
    public void firstRunSetsThePasscodeShowsItAndItThenOpensTheVault() {
        open(null, false);
        Intent setPasscode = started();
        assertEquals(StartSetPasswordActivity.class.getName(), setPasscode.getComponent().getClassName());
        // Only one launch happens on first run.
        assertNull(started());

        // The passcode is saved before the result is delivered, in the way the set-password screen
        // would store it.
        PrefUtils.putString("mpass", "2580");
        shadowOf(activity).receiveResult(setPasscode, Activity.RESULT_OK, new Intent().putExtra("pass", "2580"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(com.google.android.material.R.id.snackbar_text).contains("Type your password: 2580"));
        // Receiving the result ends first-run mode, stored false under isFirstTime.
        assertFalse(PrefUtils.getBoolean("isFirstTime", true));

        press(R.id.digit2, R.id.digit5, R.id.digit8, R.id.digit0);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // Opening the vault also closes the calculator.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void passcodeFromSystemSettingsOpensClearData() {
        PrefUtils.putString("mpass", "1234");
        // Built only to create, so the calling package can be set before start and resume run.
        controller = Robolectric.buildActivity(CalculatorActivity.class).create();
        activity = controller.get();
        shadowOf(activity).setCallingPackage("com.android.settings");
        controller.start().resume();
        press(R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4);
        assertEquals(ClearDataActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void needEqualWaitsForEqualsAndResetCodeOpensReset() {
        open("1234", true);
        press(R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4);
        // In needEqual mode the correct digits alone open nothing.
        assertNull(started());
        press(R.id.btEqual);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        open("1234", false);
        // Each digit of 1234 entered twice, 11223344, followed by equals, opens the reset screen
        // instead of the vault.
        press(R.id.digit1, R.id.digit1, R.id.digit2, R.id.digit2, R.id.digit3, R.id.digit3, R.id.digit4, R.id.digit4);
        assertNull(started());
        press(R.id.btEqual);
        assertEquals(ResetActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void enrolledFingerprintOpensTheVault() {
        PrefUtils.putBoolean("isFinger", true);
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Hardware present and one enrolled fingerprint, along with isFinger set, make the screen
        // start listening as soon as it opens.
        sensor.setDefaultFingerprints(1);
        open("1234", false);
        assertEquals("Now you can use your fingerprint", ShadowToast.getTextOfLatestToast());

        // A successful scan alone opens the vault, with no passcode typed.
        sensor.authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
