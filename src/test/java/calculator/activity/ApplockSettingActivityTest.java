/*
 * Drives the app-lock settings screen under Robolectric and checks where each choice lands.
 * Choices go to preferences, to the app-lock database, to scheduled alarms, to started services
 * and activities, and to the status text on screen. Helpers click the latest dialog's list items
 * or buttons and then idle the main looper, so posted handlers run before the asserts. The
 * accessibility flag in ServiceState is shared across tests, so tearDown switches it off again.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import calculator.service.MyAppLockService;
import calculator.service.TemporaryHintService;
import calculator.utility.PrefUtils;

import data.AppLockRepository;

import databinding.ActivityApplockSettingBinding;

import lock.ServiceState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplockSettingActivityTest {
    private ApplockSettingActivity activity;
    private ActivityApplockSettingBinding binding;

    @After
    public void tearDown() {
        // Resets shared state that accessibilityServiceIsTurnedOnAfterTheDisclosure switches on,
        // so later tests start with the service off.
        ServiceState.accessibilityState().setOn(false);
    }

    private void start() {
        activity = Robolectric.buildActivity(ApplockSettingActivity.class).setup().get();
        // The layout root is the first child of the content frame; binding to it gives typed
        // access to the rows.
        binding = ActivityApplockSettingBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    private static AlertDialog dialog() {
        // Always the newest dialog, so each pick or button call acts on the dialog the last click
        // opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // The list position doubles as the id; the null view is accepted by performItemClick.
        dialog().getListView().performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void button(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // Robolectric removes the intent it returns, so each call checks the next launch in order.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private int installerState() {
        // The try-with-resources closes the cursor even when an assert fails.
        try (Cursor cursor = AppLockRepository.getInstance(activity).getReadableDatabase()
                .rawQuery("SELECT state FROM apps WHERE package = ?", new String[]{"com.google.android.packageinstaller"})) {
            // -1 means the installer package has no row at all, which tells it apart from a stored
            // 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    @Test
    public void switchesAndRelockAreSavedWhereTheLockServicesReadThem() {
        start();
        binding.llStealthMode.performClick();
        binding.llLockNew.performClick();
        assertTrue(PrefUtils.getBoolean("stealthMode", false));
        assertTrue(PrefUtils.getBoolean("instaLock", false));
        binding.llUninstallProtection.performClick();
        assertTrue(PrefUtils.getBoolean("uninstallProtection", false));
        // Uninstall protection is stored as a row for the package installer, state 1 when on and 0
        // after the second click turns it off.
        assertEquals(1, installerState());
        binding.llUninstallProtection.performClick();
        assertEquals(0, installerState());

        binding.llRelock.performClick();
        // Item 0 of the relock dialog is the immediate option, shown as "Immediately".
        pick(0);
        assertTrue(PrefUtils.getBoolean("immediately", false));
        assertEquals("Immediately", binding.tvRelockStatus.getText().toString());
    }

    @Test
    public void lockTurnsOffForTheChosenHoursAndBackOn() {
        start();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        lock.ServiceState.lockServiceState().setOn(true); // the poller runs
        // A locked app is present, so there is something for the freeze to suspend.
        data.AppLockRepository.getInstance(RuntimeEnvironment.getApplication()).lockApp("com.chat");
        long before = System.currentTimeMillis();
        binding.llFreeze.performClick();
        // Item 2 is the three-hour option, as the alarm window below confirms.
        pick(2);
        assertTrue(PrefUtils.getBoolean("isFrozen", false));
        // The lock service receives a stopSelf extra rather than being stopped directly.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getBooleanExtra("stopSelf", false));
        // Marks the service as off again, matching a service that has honored stopSelf, before the
        // unfreeze step below.
        lock.ServiceState.lockServiceState().setOn(false);
        ShadowAlarmManager.ScheduledAlarm restart = alarms.peekNextScheduledAlarm();
        long threeHours = 3 * 3600 * 1000L;
        // Worked range: 3 * 3600 * 1000 = 10,800,000 ms, so the alarm must fall between before +
        // 10,800,000 and now + 10,800,000.
        assertTrue(restart.triggerAtTime >= before + threeHours && restart.triggerAtTime <= System.currentTimeMillis() + threeHours);
        assertEquals(MyAppLockService.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());
        assertEquals("Disabled until " + PrefUtils.getString("frozenTime", null), binding.tvFreezeStatus.getText().toString());

        binding.llFreeze.performClick();
        // Item 0 unfreezes: the preference clears, the lock service starts again and the restart
        // alarm is cancelled.
        pick(0);
        assertFalse(PrefUtils.getBoolean("isFrozen", true));
        assertEquals(MyAppLockService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("App Lock Enabled", binding.tvFreezeStatus.getText().toString());
    }

    @Test
    public void lockTypeAndRowsOpenTheirScreens() {
        start();
        // A passcode is the lock type in effect, so only its options are visible.
        assertEquals(View.VISIBLE, binding.llPasscodeOptions.getVisibility());
        assertEquals(View.GONE, binding.llPatternOptions.getVisibility());
        binding.llLockType.performClick();
        pick(0);
        // Choosing passcode again only shows a toast, and no new screen starts.
        assertEquals("Passcode is already set", ShadowToast.getTextOfLatestToast());
        binding.llLockType.performClick();
        pick(1);
        assertEquals(CreatePatternActivity.class.getName(), started());

        View[] rows = {binding.llIntruder, binding.llFakeCover, binding.llChangePassword, binding.llChangeLockTheme};
        // rows and screens are paired by index, so both arrays must stay the same length and
        // order.
        Class<?>[] screens = {AppIntruderActivity.class, CoverActivity.class, CreateDigitPasswordActivity.class, BackGroundsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(screens[i].getName(), started());
        }
        assertEquals(View.GONE, binding.tvNewIntruder.getVisibility());
        // Opening the fake-cover row clears its "new" flag, stored false under tvNewFakeCover.
        assertFalse(PrefUtils.getBoolean("tvNewFakeCover", true));
    }

    @Test
    public void accessibilityServiceIsTurnedOnAfterTheDisclosure() {
        // Overlay permission is granted first, so the flow goes straight to the accessibility
        // disclosure.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        assertEquals("Turn on Accessibility Service", binding.tvAccessibilityStatus.getText().toString());
        binding.llEnableAccessibility.performClick();
        assertEquals(activity.getString(com.calculator.vault.R.string.applock_accessibility_disclosure),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        button(DialogInterface.BUTTON_NEGATIVE);
        // Declining the disclosure only shows a toast starting with "Oops!" and launches nothing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Oops!"));

        binding.llEnableAccessibility.performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Alongside the settings screen, TemporaryHintService is started.
        assertEquals(TemporaryHintService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        ServiceState.accessibilityState().setOn(true);
        // Flipping the shared flag and idling lets the screen refresh its status to "Enabled".
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Enabled", binding.tvAccessibilityStatus.getText().toString());
        binding.llEnableAccessibility.performClick();
        // With the service already on, accepting still opens the accessibility settings.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
