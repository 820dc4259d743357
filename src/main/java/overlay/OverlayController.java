/*
 * Drives the full-screen chrome of a viewer. show and hide set the decor view's system UI flags
 * and pass the new visibility to the optional listener, while start, stop and toggle manage an Rx
 * timer that calls hide once the delay has passed. The visible and stopped fields are the shared
 * state: toggle reads visible to choose a direction, and reads stopped to decide whether a fresh
 * show should rearm the timer. RxUtils.delay delivers the timed hide on the main thread, the same
 * thread the view calls need.
 */
package overlay;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Consumer;

import io.reactivex.rxjava3.disposables.Disposable;

import rx.RxUtils;

/**
 * Shows and hides the system bars over a full-screen viewer and tells the listener (which may be
 * null) so it can show or hide its own controls with them. Once started, the bars hide themselves
 * hideDelaySeconds after they were shown. hideMode 1 hides the status bar, 2 also the navigation
 * bar.
 */
public class OverlayController {
    /**
     * These layout flags stay set in both states, so the content is always laid out behind the
     * bars and does not shift when they appear or disappear.
     */
    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private final Activity activity;
    private final int hideDelaySeconds;
    private final int hideMode;
    private final Consumer<Boolean> listener;
    private Disposable hideTask;
    private boolean stopped = true;
    private boolean visible = true;

    public OverlayController(Activity activity, int hideDelaySeconds, int hideMode, Consumer<Boolean> listener) {
        this.activity = activity;
        this.hideDelaySeconds = hideDelaySeconds;
        this.hideMode = hideMode;
        this.listener = listener;
    }

    public void show() {
        visible = true;
        activity.getWindow().getDecorView().setSystemUiVisibility(LAYOUT_FLAGS);
        if (listener != null) listener.accept(true);
    }

    public void hide() {
        visible = false;
        // Every hideMode hides the status bar. Only 2 adds the navigation bar, with sticky
        // immersive mode, so a swipe reveals the bars only for a moment.
        int flags = LAYOUT_FLAGS | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (hideMode == 2) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        if (listener != null) listener.accept(false);
    }

    /**
     * Shows the bars and starts hiding them after the delay, now and after every later show.
     */
    public void start() {
        stopped = false;
        show();
        scheduleHide();
    }

    /**
     * Stops the automatic hiding; the bars stay as they are.
     */
    public void stop() {
        stopped = true;
        RxUtils.dispose(hideTask);
    }

    public void toggle() {
        // A pending automatic hide is cancelled first, so an older timer cannot undo this manual
        // toggle.
        RxUtils.dispose(hideTask);
        if (visible) {
            hide();
        } else {
            show();
            if (!stopped) scheduleHide();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    private void scheduleHide() {
        RxUtils.dispose(hideTask);
        // The delay is converted from seconds with a long factor, so 3 becomes 3000 ms and a large
        // delay cannot overflow an int. The dispose just above keeps at most one timer pending.
        hideTask = RxUtils.delay(hideDelaySeconds * 1000L, ignored -> hide());
    }
}
