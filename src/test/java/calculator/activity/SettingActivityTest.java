/*
 * Robolectric tests of SettingActivity's rows, each clicked through the view binding and checked
 * against the preference keys other screens read. Helpers act on ShadowDialog's latest dialog,
 * picking list items or pressing its positive button, and each is followed by 200 ms of
 * main-looper time. The face-down test gives the shadow sensor manager an accelerometer and feeds
 * it events, and tearDown stops FaceDownManager's shared instance so its listener does not carry
 * into the next test. The purchase tests use StandInStore and AdManager to check that only a
 * recorded "remove_ads" purchase hides the ad-free row and holds back ads.
 */
package calculator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;

import calculator.utility.PrefUtils;
import calculator.utility.ThemeUtils;

import com.android.billingclient.api.StandInStore;
import com.calculator.vault.R;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import databinding.ActivitySettingBinding;

import facedown.FaceDownManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;
    private ActivitySettingBinding binding;

    @After
    public void tearDown() {
        FaceDownManager.getInstance().stop();
    }

    private void start() {
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        binding = ActivitySettingBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        idle();
    }

    private static void idle() {
        // idleFor moves the main looper's clock 200 ms forward and runs every task due by then,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(int item) {
        // performItemClick with a null view selects the list item at that position as a tap would.
        dialog().getListView().performItemClick(null, item, item);
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void togglesAndIntervalAreSavedUnderTheKeysTheAppReads() {
        start();
        binding.llNightMode.performClick();
        assertTrue(PrefUtils.getBoolean("isNightMode", false));
        // Night mode also changes the app-wide default night mode, not just the stored flag.
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        binding.llEqual.performClick();
        // CalculatorActivity opens the vault only on "=" when "needEqual" is set
        assertTrue(PrefUtils.getBoolean("needEqual", false));
        assertEquals("Remember to press = button after enter correct password into calculator", ShadowToast.getTextOfLatestToast());
        binding.llSound.performClick();
        binding.llVibrate.performClick();
        // Sound and vibration start on, so one click each turns them off.
        assertFalse(PrefUtils.getBoolean("sound_flag_app", true));
        assertFalse(PrefUtils.getBoolean("vib_flag_app", true));
        binding.llInterval.performClick();
        // The fourth choice in the interval list is 8 seconds, stored as 8 under "interval" and
        // shown as "8 sec".
        pick(3);
        assertEquals(8, PrefUtils.getInt("interval", 2));
        assertEquals("8 sec", binding.tvInterval.getText().toString());
    }

    @Test
    public void faceDownRunsTheChosenAction() {
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The accelerometer is added before start so that it exists when the activity and
        // FaceDownManager look for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        start();
        binding.llFaceDown.performClick();
        assertTrue(PrefUtils.getBoolean("faceDown", false));
        assertTrue(shadowSensors.hasListener(FaceDownManager.getInstance()));
        // A z value near -9.7 means gravity points out of the screen, so the phone lies face down;
        // with the default action this opens the home screen.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.7f}).build());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        binding.llFaceDownAction.performClick();
        // Item 2 is the website action; its OK opens a second dialog with a text field for the
        // address.
        pick(2);
        ok();
        EditText url = dialog().findViewById(R.id.editText);
        url.setText("not a site");
        ok();
        // An address that is not a site is refused and nothing is stored.
        assertNull(PrefUtils.getString("URL_Name", null));
        url.setText("example.com");
        ok();
        assertEquals(2, PrefUtils.getInt("selectedPos", 0));
        assertEquals("Open website: http://example.com", binding.tvFaceDownAction.getText().toString());
        // The face-up event separates this face-down event from the earlier one before the new
        // action is expected to run.
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.8f}).build());
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, -9.8f}).build());
        assertEquals("http://example.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        binding.llFaceDown.performClick();
        // Clicking the row again turns the option off and removes the shared listener.
        assertFalse(shadowSensors.hasListener(FaceDownManager.getInstance()));
    }

    @Test
    public void fingerprintNeedsAnEnrolledFinger() {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Hardware is present but no finger is enrolled, so the switch must stay off and a toast
        // explains why.
        fingerprints.setIsHardwareDetected(true);
        start();
        binding.llFingerprint.performClick();
        assertFalse(binding.swFingerprint.isChecked());
        assertEquals("Please set at least one fingerprint on your phone", ShadowToast.getTextOfLatestToast());
        fingerprints.setDefaultFingerprints(1);
        binding.llFingerprint.performClick();
        assertTrue(PrefUtils.getBoolean("isFinger", false));
    }

    @Test
    public void themeColourIsSavedAndColoursTheLockScreens() {
        start();
        binding.llThemes.performClick();
        RecyclerView colors = dialog().findViewById(R.id.recyclerView);
        // The dialog's list is not laid out on its own here, so it is measured 800 px wide and
        // laid out by hand to create the rows to click.
        colors.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        colors.layout(0, 0, 800, 2000);
        colors.getChildAt(1).findViewById(R.id.colorDot).performClick();
        ok();
        // -12627531 is 0xFF3F51B5 read as a signed int, the same colour asserted next as the
        // themed colorPrimary.
        assertEquals(-12627531, PrefUtils.getInt("CalcColor", 0));
        assertEquals(0xFF3F51B5, ThemeUtils.resolveColor(ThemeUtils.getThemedContext(activity), R.attr.colorPrimary));
    }

    @Test
    public void rowsOpenTheirScreensAndLinks() {
        start();
        View[] rows = {binding.btLockSettings, binding.llChangePassword, binding.llRecovery, binding.llUninstallProtection};
        Class<?>[] screens = {ApplockSettingActivity.class, ChangePasscodeActivity.class, SetEmailActivity.class, UninstallProtectionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        binding.llRateApp.performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.calculator.vault", shadowOf(activity).getNextStartedActivity().getDataString());
        binding.llPolicy.performClick();
        assertEquals("https://policy-site.example/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void purchaseOnTheStandInEndsUnpaid() {
        start();
        assertEquals(View.VISIBLE, binding.llAdFree.getVisibility());
        // The purchase flow here ends cancelled, so "hideAd" stays false and the row is still
        // visible after a fresh start.
        binding.llAdFree.performClick();
        idle();
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertFalse(PrefUtils.getBoolean("hideAd", false));
        start();
        assertEquals(View.VISIBLE, binding.llAdFree.getVisibility());
        assertFalse(PrefUtils.getBoolean("hideAd", false));
    }

    @Test
    public void aPurchaseRecordedByTheTestHidesTheAds() {
        // A purchase recorded before start is found when the activity checks purchases, which sets
        // "hideAd", hides the row and shows the thanks toast.
        StandInStore.recordPurchase(RuntimeEnvironment.getApplication(), "remove_ads");
        start();
        assertTrue(PrefUtils.getBoolean("hideAd", false));
        assertEquals(View.GONE, binding.llAdFree.getVisibility());
        assertEquals("Thanks for Purchasing", ShadowToast.getTextOfLatestToast());
        // With "hideAd" set, showInterstitial returns false even though a usable ad object is
        // passed.
        assertFalse(AdManager.showInterstitial(activity, new InterstitialAd() {
            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            @Override
            public void show(Activity activity) {
            }
        }));
        idle();
        AdManager.loadNativeAd(activity, activity, new android.widget.FrameLayout(activity), null); // as ImportActivity
        // A main looper that is idle right after loadNativeAd shows that no ad request was
        // started.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no request, so no "no fill" on its way
    }
}
