/*
 * Seek bar drawn and controlled vertically, with the minimum at the bottom. It measures and sizes
 * itself with width and height swapped, rotates the canvas before the normal horizontal drawing,
 * and maps touch height directly to progress. Padding is cleared at each of these steps.
 */
package calculator.player;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas c) {
        setPadding(0, 0, 0, 0);
        // Rotate the canvas so the bar is drawn vertically
        c.rotate(-90);
        // After the -90 degree turn, moving back by the height puts the start of the track at the
        // bottom edge.
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // Measure with swapped dimensions for the vertical orientation
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps the measured values back, so a bar measured as 300 wide and 40 tall takes up 40 by
        // 300 on screen.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent class receives the swapped size so it lays out its track along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Progress is counted up from the bottom: with max 100 and height 200, a touch at
                // y 50 gives 100 - 25 = 75, and y 200 gives 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                // Runs the size handling again so the thumb is placed for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Touches are consumed while the bar is enabled, including cancel events that leave
        // progress unchanged.
        return true;
    }
}
