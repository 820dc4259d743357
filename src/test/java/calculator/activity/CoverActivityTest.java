/*
 * Robolectric test for the fake-cover setting. Turning the cover on, from the row or the switch,
 * starts CoverTrialActivity for a result. Only a RESULT_OK answer turns the switch on. Turning it
 * off needs no trial. lockShowsCover builds the activity form of the app lock and reports whether
 * the cover layout is in it, so the test can check that the setting reaches the lock screen.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import calculator.utility.PrefUtils;

import com.calculator.vault.R;

import databinding.ActivityCoverBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    /** Whether the activity form of the lock opens behind the fake cover. */
    private static boolean lockShowsCover() {
        // "packName" names the app being locked; any package name will do here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockAppsActivity.class).putExtra("packName", "com.example.chat");
        // The swipe button is taken as the sign that the cover layout is showing.
        return Robolectric.buildActivity(LockAppsActivity.class, intent).setup().get().findViewById(R.id.btnSwipe) != null;
    }

    @Test
    public void coverGoesOnThroughTheTrialAndOffFromItsSwitch() {
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class).setup().get();
        ActivityCoverBinding binding = ActivityCoverBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(binding.swFakeCover.isChecked());

        binding.llFakeCover.performClick();
        Intent trial = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CoverTrialActivity.class.getName(), trial.getComponent().getClassName());
        // A cancelled trial leaves both the switch and the stored "isFakeCover" flag off.
        shadowOf(activity).receiveResult(trial, Activity.RESULT_CANCELED, null);
        assertFalse(binding.swFakeCover.isChecked());
        assertFalse(PrefUtils.getBoolean("isFakeCover", false));

        // Tapping the switch itself also goes through the trial instead of flipping straight away.
        binding.swFakeCover.performClick();
        trial = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(trial, Activity.RESULT_OK, null);
        assertTrue(binding.swFakeCover.isChecked());
        assertTrue(lockShowsCover());

        binding.llFakeCover.performClick();
        // While the cover is on, a row click turns it off directly: nothing is started, so there
        // is no pending intent.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(binding.swFakeCover.isChecked());
        assertFalse(lockShowsCover());
    }
}
