/*
 * Robolectric tests for creating an unlock pattern. draw replays one finger moving over the 3x3
 * dot grid of the pattern view. The flow has two confirm presses: the first accepts the recorded
 * pattern and asks for a redraw, and the second saves the pattern once the redraw matches. A saved
 * pattern lands in PatternStore as a string of dot numbers, with the pattern flag on, the passcode
 * flag off, and RESULT_OK.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import calculator.libs.patternLib.PatternLockView;
import calculator.utility.PrefUtils;

import databinding.ActivityCreatePatternBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pattern.PatternStore;

@RunWith(RobolectricTestRunner.class)
public class CreatePatternActivityTest {
    private CreatePatternActivity activity;
    private ActivityCreatePatternBinding binding;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CreatePatternActivity.class).setup().get();
        binding = ActivityCreatePatternBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** Draws through the dots (numbered 0-8 row by row) with one finger. */
    private void draw(int... dots) {
        PatternLockView view = binding.patternLayout.patternLockView;
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            // The first dot gets ACTION_DOWN and every later dot an ACTION_MOVE, so the whole path
            // is one gesture.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            touch(view, time, action, dots[i]);
        }
        // The finger lifts at the last dot's centre to end the gesture.
        touch(view, time, MotionEvent.ACTION_UP, dots[dots.length - 1]);
    }

    private static void touch(PatternLockView view, long time, int action, int dot) {
        // Centre of the dot's cell: the column is dot % 3 and the row is dot / 3, plus 0.5 for the
        // middle. For dot 5 in a 300 x 300 view that is x = 2.5 * 300 / 3 = 250 and y = 1.5 * 300
        // / 3 = 150.
        float x = (dot % 3 + 0.5f) * view.getWidth() / 3;
        float y = (dot / 3 + 0.5f) * view.getHeight() / 3;
        // All events share one down time so they read as the same gesture, and each carries the
        // current time as its event time.
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void patternDrawnTwiceIsSavedForTheLockScreen() {
        // The background row opens the background picker for a result; it is only checked that it
        // started.
        binding.llBackground.performClick();
        assertEquals(BackGroundsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // 0 -> 2 passes over 1, 2 -> 8 over 5
        draw(0, 2, 8);
        assertEquals("Pattern Recorded", binding.tvStatus.getText().toString());
        binding.btnConfirm.performClick();
        assertEquals("Redraw pattern to confirm", binding.tvStatus.getText().toString());
        // The path drawn above with its passed-over dots spelled out. It must match the first
        // drawing for the pattern to be saved.
        draw(0, 1, 2, 5, 8);
        assertEquals("Your new pattern", binding.tvStatus.getText().toString());
        binding.btnConfirm.performClick();

        // The pattern is stored as its dot numbers in order.
        assertEquals("01258", PatternStore.getPattern());
        assertTrue(PrefUtils.getBoolean("isPattern", false));
        // Saving a pattern turns the digit-passcode flag off, the reverse of what saving a
        // passcode does.
        assertFalse(PrefUtils.getBoolean("passSet", true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shortOrMismatchedPatternIsRefused() {
        // Three dots are one short of the minimum of 4, and confirming such a pattern does not
        // move on to the redraw.
        draw(0, 1, 2);
        assertEquals("Connect at least 4 dots", binding.tvStatus.getText().toString());
        binding.btnConfirm.performClick();
        assertEquals("Connect at least 4 dots", binding.tvStatus.getText().toString());

        // Four dots are accepted and confirm asks for the redraw. A different four-dot path is
        // then refused, and confirming after the refusal saves nothing.
        draw(0, 1, 2, 5);
        binding.btnConfirm.performClick();
        draw(6, 7, 8, 5);
        assertEquals("Wrong Pattern", binding.tvStatus.getText().toString());
        binding.btnConfirm.performClick();
        assertNull(PatternStore.getPattern());
        assertFalse(activity.isFinishing());
    }
}
