/*
 * Shows a seek bar turned on its side so it runs from bottom to top. Measuring and size callbacks
 * swap width and height, drawing rotates the canvas to match, and touches turn the finger's
 * vertical position into progress.
 */
package com.zenlaVex;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPadding(0, 0, 0, 0);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onDraw(Canvas c) {
		setPadding(0, 0, 0, 0);
		// Rotating by -90 degrees and then shifting by the view height puts the horizontal track
		// drawn by the parent back inside the tall view.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int height, int width) {
		// The framework passes the width spec first, so the parent measures the swapped specs and
		// the result is swapped back.
		super.onMeasure(width, height);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		setPadding(0, 0, 0, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldh) {
		super.onSizeChanged(h, w, oldh, oldW);
		setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				// The top edge gives max and the bottom gives 0. With max 100, height 400 and y
				// 100, progress is 100 - 25 = 75.
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				// Runs the size handling again with the current size so the bar is laid out again
				// for the new progress.
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				break;
			}
			return true;
		} else {
			return false;
		}
	}
}
