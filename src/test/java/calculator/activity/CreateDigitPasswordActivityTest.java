/*
 * Robolectric tests for creating a digit passcode. The first entry is typed, and after a short
 * delay on the computation scheduler the title switches to "Confirm Passcode". The second entry
 * must then match. The computation scheduler is a virtual clock, so that switch happens only when
 * the test advances it. type presses keypad views found by id name, and enterTwice checks the
 * confirm step before typing the repeat.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import calculator.utility.PrefUtils;

import databinding.CreateDigitPasswordBinding;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateDigitPasswordActivityTest {
    private CreateDigitPasswordActivity activity;
    private CreateDigitPasswordBinding binding;
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Installed before the activity is built, so the delayed switch to the confirm step runs
        // on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        activity = Robolectric.buildActivity(CreateDigitPasswordActivity.class).setup().get();
        binding = CreateDigitPasswordBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * Each digit maps to the view with id "tv" plus that digit, for example '3' to tv3. '<'
     * presses btCancel, which removes the last digit.
     */
    private void type(String keys) {
        for (char key : keys.toCharArray()) {
            if (key == '<') binding.keypad.btCancel.performClick();
            else activity.findViewById(activity.getResources().getIdentifier("tv" + key, "id", activity.getPackageName())).performClick();
        }
    }

    private void enterTwice(String first, String second) {
        type(first);
        // 200 virtual ms let the delayed switch to the confirm step fire, and idling runs the UI
        // update it posts.
        clock.advanceTimeBy(200, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Confirm Passcode", binding.title.getText().toString());
        type(second);
    }

    @Test
    public void pinEnteredTwiceIsSavedForTheLockScreen() {
        // Set beforehand so the test can show that saving a passcode clears the pattern flag.
        PrefUtils.putBoolean("isPattern", true);
        // Trace: 1, 2, 9 then back leaves 12, and 3, 4 make 1234, which starts the confirm step.
        // The repeat 1234 is accepted, so the trailing back press did not change the first entry.
        enterTwice("129<34<", "1234"); // the last "<" comes while the confirm step is on its way
        assertEquals("1234", PrefUtils.getString("password", null));
        assertFalse(PrefUtils.getBoolean("isPattern", true));
        assertTrue(PrefUtils.getBoolean("passSet", false));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mismatchedRepeatIsRefused() {
        enterTwice("1234", "5678");
        assertEquals("Please enter correct repeat passcode", ShadowToast.getTextOfLatestToast());
        // A null default shows that no passcode was written at all after the mismatch.
        assertNull(PrefUtils.getString("password", null));
        assertFalse(activity.isFinishing());
    }
}
