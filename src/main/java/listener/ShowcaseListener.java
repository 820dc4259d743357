/*
 * The adapter passes the target view, both texts and a delay in milliseconds; the host does the
 * showing.
 */
package listener;

import android.view.View;

/**
 * Host of adapters.FileAdapter: shows a first-run hint on a view after the delay.
 */
public interface ShowcaseListener {
    void showShowcase(View targetView, String heading, String description, long delayMs);
}
