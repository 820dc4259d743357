/*
 * Presents a standard seek bar vertically: sizes are passed to the superclass with width and
 * height swapped, drawing rotates the canvas, and the touch height is mapped to progress. Padding
 * is forced to zero at each stage.
 */
package com.calculator.vault.player;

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
        // Rotating by -90 degrees makes the track run upward, and shifting by the height moves the
        // rotated drawing back into view.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) {
            return false;
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_DOWN:
                // Progress counts from the bottom. With max 100 and height 400, a touch at y 100
                // gives 25 and sets progress to 75. setProgress clamps touches that fall outside
                // the view.
                final int progress = (int) (getMax() * e.getY() / getHeight());
                setProgress(getMax() - progress);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

}
