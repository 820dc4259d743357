/*
 * Covers the uninstall-protection screen, which ties a switch to whether MyAdmin is an active
 * device admin in DevicePolicyManager. Turning the switch on shows an information dialog.
 * Accepting the dialog starts an ACTION_ADD_DEVICE_ADMIN request for result, and the switch stays
 * on only when that result is OK. The tests make the admin active on ShadowDevicePolicyManager
 * themselves before sending the result back. start() is kept apart from setUp so that a test can
 * set the admin state before the screen reads it.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import calculator.other.MyAdmin;

import com.calculator.vault.R;

import databinding.UninstallProtectionBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UninstallProtectionActivityTest {
    /**
     * The component that the request extra and the isAdminActive checks are compared against.
     */
    private final ComponentName admin = new ComponentName(RuntimeEnvironment.getApplication(), MyAdmin.class);
    private DevicePolicyManager devicePolicyManager;
    private UninstallProtectionActivity activity;
    private UninstallProtectionBinding binding;

    @Before
    public void setUp() {
        devicePolicyManager = RuntimeEnvironment.getApplication().getSystemService(DevicePolicyManager.class);
    }

    /**
     * Not run in setUp, so a test can make the admin active before the activity reads the state at
     * creation.
     */
    private void start() {
        activity = Robolectric.buildActivity(UninstallProtectionActivity.class).setup().get();
        binding = UninstallProtectionBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Taps the row, which turns the switch on and shows the information dialog. */
    private AlertDialog switchOn() {
        binding.llUninstall.performClick();
        // Idling runs the posted work, so the dialog is showing before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the intent that the positive button started for result; tests hand it back through
     * receiveResult to finish the round trip.
     */
    private Intent acceptInformation(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).peekNextStartedActivityForResult().intent;
    }

    @Test
    public void protectionTurnsOnAndOffThroughTheDeviceAdmin() {
        start();
        assertFalse(binding.smUninstall.isChecked());
        Intent request = acceptInformation(switchOn());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        // the device activates the admin and answers OK
        ShadowDevicePolicyManager device = shadowOf(devicePolicyManager);
        // setActiveAdmin makes isAdminActive true, as the system would after the user agrees; the
        // activity itself only receives the result code.
        device.setActiveAdmin(admin);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(binding.smUninstall.isChecked());
        assertTrue(devicePolicyManager.isAdminActive(admin));

        // Clicking the checked switch turns protection off, and the admin is no longer active.
        binding.smUninstall.performClick();
        assertFalse(devicePolicyManager.isAdminActive(admin));
    }

    @Test
    public void activeAdminShowsTheSwitchOn() {
        shadowOf(devicePolicyManager).setActiveAdmin(admin);
        start();
        assertTrue(binding.smUninstall.isChecked());
        // When the admin is already active, the switch starts checked and no information dialog is
        // shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelledInformationOrRefusedPermissionTurnsTheSwitchOff() {
        start();
        // Cancelling the dialog, instead of accepting it, leaves the switch off and starts no
        // admin request.
        switchOn().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.smUninstall.isChecked());
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());

        Intent request = acceptInformation(switchOn());
        // RESULT_CANCELED from the admin request shows a toast and turns the switch back off.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("Without permission Protection will not work", ShadowToast.getTextOfLatestToast());
        assertFalse(binding.smUninstall.isChecked());
        assertFalse(devicePolicyManager.isAdminActive(admin));
    }

    @Test
    public void adminReceiverIsDeclaredAndReportsItsState() throws Exception {
        // Reads MyAdmin's manifest entry; GET_META_DATA is needed for metaData to be filled.
        ActivityInfo receiver = RuntimeEnvironment.getApplication().getPackageManager()
                .getReceiverInfo(admin, PackageManager.GET_META_DATA);
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission);
        assertEquals(R.xml.device_admin, receiver.metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));

        MyAdmin myAdmin = new MyAdmin();
        // onReceive with ACTION_DEVICE_ADMIN_ENABLED goes through DeviceAdminReceiver's dispatch
        // to the enabled callback, which shows the toast.
        myAdmin.onReceive(RuntimeEnvironment.getApplication(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertEquals("Uninstall Protection : enabled", ShadowToast.getTextOfLatestToast());
        assertEquals("Disabling uninstall protection cause less secure Vault.",
                myAdmin.onDisableRequested(RuntimeEnvironment.getApplication(), new Intent()));
    }
}
