/*
 * Draws an edit text as a row of underlined slots, with one character centred above each line.
 * init scales the spacing, text margin and stroke width by display density and removes the
 * background; onDraw then divides the padded width into maxDigits slots. Clicks move the cursor to
 * the end before any listener set through setOnClickListener runs.
 */
package calculator.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import calculator.utility.ThemeUtils;
import calculator.utility.UiUtils;

import com.calculator.vault.R;

public class OtpEditText extends AppCompatEditText {
	private Paint linePaint;
	private View.OnClickListener clickListener;
	private float itemSpacing = 16f;
	private float digitCount = 6f;
	private float textBottomMargin = 8f;
	private int maxDigits = 6;
	private float lineWidth = 2f;

	@SuppressWarnings("unused")
	public OtpEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		init(context);
	}

	private void init(Context context) {
		float displayDensity = context.getResources().getDisplayMetrics().density;
		lineWidth *= displayDensity;
		linePaint = new Paint(getPaint());
		linePaint.setStrokeWidth(lineWidth);
		linePaint.setColor(ThemeUtils.resolveColor(context, R.attr.colorPrimary));
		setBackgroundResource(0);
		itemSpacing *= displayDensity;
		textBottomMargin *= displayDensity;
		digitCount = maxDigits;
		// Registered on super because the override below only stores outside listeners, which
		// handleClick runs after moving the cursor.
		super.setOnClickListener(view -> handleClick(view));
		getPaint().setColor(getCurrentTextColor());
	}

	private void handleClick(View view) {
		setSelection(UiUtils.getText(this).length());
		if (clickListener != null)
			clickListener.onClick(view);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example: 300 px of content width, a 16 dp spacing at density 2 (32 px) and six digits
		// give slots of (300 - 32*5)/6 ≈ 23.3 px; a negative spacing would give 300/11 ≈ 27.3 px.
		int availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
		// A negative spacing means the gap between digits equals the digit width
		float eachCharSize = itemSpacing < 0 ? availableWidth / (digitCount * 2 - 1) :
				(availableWidth - itemSpacing * (digitCount - 1)) / digitCount;
		int startX = getPaddingLeft();
		int bottom = getHeight() - getPaddingBottom();
		final String text = UiUtils.getText(this);
		final int textLength = text.length();
		final float[] textWidth = new float[textLength];
		getPaint().getTextWidths(getText(), 0, textLength, textWidth);
		for (int i = 0; i < digitCount; i++) {
			canvas.drawLine(startX, bottom, startX + eachCharSize, bottom, linePaint);
			// Drawn textBottomMargin above the line and centred using the first character's
			// measured width.
			if (UiUtils.getText(this).length() > i)
				canvas.drawText(text, i, i + 1, startX + eachCharSize / 2 - textWidth[0] / 2, bottom - textBottomMargin,
						getPaint());
			// Moves to the next slot: one slot plus the gap, or two slot widths when the gap
			// equals the slot width.
			startX += itemSpacing < 0 ? eachCharSize * 2 : eachCharSize + itemSpacing;
		}
	}

	@Override
	public void setCustomSelectionActionModeCallback(ActionMode.Callback callback) {
		throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		clickListener = listener;
	}
}
