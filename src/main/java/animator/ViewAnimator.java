/*
 * Pairs a view with an animation and plays it when start is called.
 */
package animator;

import android.view.View;

import animation.SlideAnimation;

/**
 * Runs an animation on a view: ViewAnimator.of(view).with(animation).start().
 */
public class ViewAnimator {
    private final View view;
    private SlideAnimation animation;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator of(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator with(SlideAnimation animation) {
        this.animation = animation;
        return this;
    }

    public void start() {
        // with() must come first. If no animation has been set, start() throws a
        // NullPointerException.
        animation.animate(view);
    }
}
