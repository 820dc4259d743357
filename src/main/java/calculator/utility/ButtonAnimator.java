package calculator.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * View animations of the screens (members taken from com.calculator.vault.utility.ViewAnimations
 * as the program calls them).
 */
public abstract class ButtonAnimator {

    /**
     * Animates from the current alpha to 1. The view is made visible at the start so it can be
     * seen while it fades in. A view already at alpha 1 shows no fade.
     */
    public static void animateIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 1f);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }

    /**
     * The view stays visible while fading and becomes GONE only at the end, which frees its layout
     * space.
     */
    public static void animateOut(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        animator.setDuration(250);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
}
