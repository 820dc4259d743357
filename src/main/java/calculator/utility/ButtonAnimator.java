package calculator.utility;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * View animations (members taken from com.calculator.vault.utility.ViewAnimations as the program
 * calls them).
 */
public abstract class ButtonAnimator {

    /**
     * Scales to targetScale and back to 1 over 200 ms, so the view ends at its normal size.
     */
    public static void animateClick(View view, float targetScale) {

        final PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(
                View.SCALE_X,
                1.0f,
                targetScale,
                1.0f
        );

        final PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(
                View.SCALE_Y,
                1.0f,
                targetScale,
                1.0f
        );

        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                scaleX,
                scaleY
        );

        animator.setDuration(200);
        animator.start();
    }
}
