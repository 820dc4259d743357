/*
 * Classifies a finished touch by comparing the up position with the down position. A long, mostly
 * sideways move calls onSwipeLeft or onSwipeRight, and a move inside the slop calls onTap.
 * Anything in between calls nothing. Subclasses override only the callbacks they need.
 */
package helper;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener that tells a sideways swipe (at least 48dp, more sideways than up or down) from a
 * tap (a touch that stays within the touch slop).
 */
public abstract class SwipeListener implements View.OnTouchListener {
    private final float swipeDistance;
    private final int touchSlop;
    private float downX, downY;

    public SwipeListener(Context context) {
        // 48dp converted to pixels; for example, density 2.0 gives 96px.
        swipeDistance = 48 * context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final float dx = event.getX() - downX;
            final float dy = event.getY() - downY;
            // Example at density 2: dx -120 and dy 30 pass, since 120 ≥ 96 and 120 > 30, so the
            // touch is a left swipe.
            if (Math.abs(dx) >= swipeDistance && Math.abs(dx) > Math.abs(dy)) {
                if (dx > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
            } else if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                onTap();
            }
        }
        // Consumes every event, moves included, so this listener sees the whole gesture and the
        // view's own touch handling does not run.
        return true;
    }

    public void onTap() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
