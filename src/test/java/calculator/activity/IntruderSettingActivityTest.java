/*
 * Robolectric tests that drive the intruder-setting screen through its view binding. They check
 * that each toggle and choice is written to PrefUtils and shown in the screen's labels. One test
 * grants the camera permission before launch, changes all three settings and closes the help
 * dialog. The other launches without the permission and walks through the permission request and
 * its granted result. Both need start() to run before any binding field is touched.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import calculator.utility.PrefUtils;

import databinding.ActivityIntruderSettingBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IntruderSettingActivityTest {
    private IntruderSettingActivity activity;
    private ActivityIntruderSettingBinding binding;

    /**
     * Runs the activity through create, start and resume, then binds to the first child of the
     * content frame, which is the inflated layout root, so the binding points at the live views.
     */
    private void start() {
        activity = Robolectric.buildActivity(IntruderSettingActivity.class).setup().get();
        binding = ActivityIntruderSettingBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void settingsAreSavedForTheLockScreen() {
        // the help popup's shutter sound: Robolectric's player needs to be told the file plays
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // Granted before start() so the screen opens with the detector already on, as the first
        // assert expects.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        start();
        assertEquals("Intruder Detector is turned ON", binding.tvStatus.getText().toString());
        // "4 times" matches the default of 4 that getInt("tryCount", 4) falls back to below.
        assertEquals("4 times", binding.tvAttempts.getText().toString());

        binding.llEnableIntruder.performClick();
        binding.llIntruderSound.performClick();
        binding.llTryCount.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking list position 6 must store a count of 7 and show "7 times", per the asserts that
        // follow.
        dialog.getListView().performItemClick(null, 6, 6);

        // The default passed here is true, so the assert can only pass if the click actually
        // stored false.
        assertFalse(PrefUtils.getBoolean("isSelfie", true));
        assertEquals("Intruder Detector is turned OFF", binding.tvStatus.getText().toString());
        assertFalse(PrefUtils.getBoolean("shutterSound", true));
        assertEquals(7, PrefUtils.getInt("tryCount", 4));
        assertEquals("7 times", binding.tvAttempts.getText().toString());

        binding.tvHelp.performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // The close button lives in the dialog's own view tree, not in the activity binding, so it
        // is looked up on the dialog.
        help.findViewById(com.calculator.vault.R.id.btnClose).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void turningOnWithoutCameraAsksForItFirst() {
        start();
        // No camera permission was granted in this test, so the switch starts unchecked.
        assertFalse(binding.swEnableIntruder.isChecked());
        binding.swEnableIntruder.performClick();
        // Without the permission the click must neither check the switch nor store isSelfie.
        assertFalse(binding.swEnableIntruder.isChecked());
        assertFalse(PrefUtils.getBoolean("isSelfie", false));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The request's own code and permissions are fed back, so the handler can match them. A
        // granted result must then both check the switch and save isSelfie as true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(binding.swEnableIntruder.isChecked());
        assertTrue(PrefUtils.getBoolean("isSelfie", false));
    }
}
