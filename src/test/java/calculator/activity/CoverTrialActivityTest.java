/*
 * Robolectric tests for the swipe trial shown before the fake cover is enabled. The try button
 * reveals the swipe hint. swipe sends a down and an up event straight to the swipe button, offset
 * by dx pixels. Only a rightward swipe sets RESULT_OK and finishes the screen. A tap gets a hint
 * toast, and a leftward swipe leaves the screen open.
 */
package calculator.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import databinding.CoverTrialBinding;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoverTrialActivityTest {
    private CoverTrialActivity activity;
    private CoverTrialBinding binding;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CoverTrialActivity.class).setup().get();
        binding = CoverTrialBinding.bind(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    /** A finger put down on the swipe button and lifted dx pixels to the right. */
    private void swipe(float dx) {
        View button = binding.swipeLayout.swipeButton;
        long time = SystemClock.uptimeMillis();
        // Both events are at y = 10 and share the same down time. The finger goes down at x = 100
        // and lifts 200 ms later at x = 100 + dx. No ACTION_MOVE is sent, so only these two
        // positions carry the gesture.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100 + dx, 10, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
    }

    @Test
    public void swipingRightPassesTheTrial() {
        binding.tryButton.performClick();
        assertEquals(View.VISIBLE, binding.swipeLayout.swipeHint.getVisibility());

        // Lifts at x = 250, 150 px to the right of where it went down.
        swipe(150);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapOrLeftSwipeDoesNotPass() {
        // dx = 0 is a tap in place, which gets the hint toast instead of passing.
        swipe(0);
        assertEquals("Swipe from left to right on button.", ShadowToast.getTextOfLatestToast());
        // A 150 px swipe to the left, which must not pass either.
        swipe(-150);
        assertFalse(activity.isFinishing());
    }
}
