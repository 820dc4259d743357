/*
 * Runs short property animations on views and on the window: a status-bar colour blend, fades that
 * show or hide a view, a press-like scale pulse and a sideways shake. Each method builds its own
 * animator and starts it at once without returning it, so callers cannot stop it and separate
 * calls do not coordinate.
 */
package calculator.utility;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.Window;

import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * The class is abstract with only static methods, so it is used without instances.
 */
public abstract class ButtonAnimator {

    /**
     * The callback receives every intermediate color and must not be null. ArgbEvaluator blends
     * each channel separately from fromColor to toColor.
     */
    public static void animateColor(Window window,
                                    int fromColor,
                                    int toColor,
                                    int durationMillis,
                                    IntConsumer callback) {

        // ofObject boxes the two ints, so each animated value comes back as an Integer holding an
        // ARGB colour.
        final ValueAnimator colorAnimator = ValueAnimator.ofObject(
                new ArgbEvaluator(), fromColor, toColor
        );

        colorAnimator.addUpdateListener(
                animation -> applyAnimatedColor(window, callback, animation)
        );

        colorAnimator.setDuration(durationMillis);
        colorAnimator.start();
    }

    private static void applyAnimatedColor(Window window, IntConsumer callback, ValueAnimator valueAnimator) {
        final Integer color = (Integer) valueAnimator.getAnimatedValue();
        // Each frame sets the status bar before calling the callback, so both always show the same
        // colour.
        window.setStatusBarColor(color);
        callback.accept(color);
    }

    /**
     * Animates from the current alpha to 1. The view is made visible at the start so it can be
     * seen while it fades in. A view already at alpha 1 shows no fade.
     */
    public static void animateIn(View view) {
        // With a single target value the animator starts from the view's current alpha. After
        // animateOut has left the view at 0 and GONE, this fades it in fully over 250 ms.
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
                // Alpha stays at 0 afterwards, which is where animateIn later starts its fade.
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * Scales to targetScale and back to 1 over 200 ms, so the view ends at its normal size.
     */
    public static void animateClick(View view, float targetScale) {

        // Three keyframes split the 200 ms into two halves. With targetScale 0.9, for example, the
        // view shrinks by a tenth over about 100 ms and grows back over the rest.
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

    /**
     * Seven keyframes give six swings of about 108 ms each in 650 ms. Ending on 0 returns the view
     * to its place. The listener may be null.
     */
    public static void shake(View view,
                             Consumer<Boolean> animationListener) {
        // Offsets are in pixels from the view's layout position, swinging 25 px to each side.
        final ObjectAnimator shakeAnimator = ObjectAnimator.ofFloat(
                view,
                View.TRANSLATION_X,
                0, -25, 25, -25, 25, -25, 0
        );

        shakeAnimator.setDuration(650);
        shakeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    // onAnimationEnd also runs when the animation is cancelled, so the listener
                    // still gets true in that case.
                    animationListener.accept(true);
                }
            }
        });
        shakeAnimator.start();
    }
}
