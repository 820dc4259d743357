/*
 * Plays one entry animation on a view over 300 ms.
 */
package animation;

import android.view.View;

/**
 * A screen's content entering: it slides up a little while fading in.
 */
public class SlideAnimation {
    private static final long DURATION = 300L;

    public void animate(View view) {
        view.setAlpha(0f);
        // This is 48 dp in pixels, for example 144 px at density 3.
        view.setTranslationY(view.getResources().getDisplayMetrics().density * 48f);
        view.animate().alpha(1f).translationY(0f).setDuration(DURATION).start();
    }
}
