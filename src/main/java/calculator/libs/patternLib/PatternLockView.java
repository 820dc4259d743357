/*
 * Records, in order, the grid dots that one finger passes over, and draws them. Touch events drive
 * it: a down on a dot starts a pattern, and each move adds a newly hit dot plus any dot skipped
 * between it and the previous one. Lifting the finger hands listeners a copy of the whole pattern.
 * An ordered list and a boolean grid hold the taken dots and always change together. The pattern
 * stays on screen after the finger lifts, so a caller can switch it to WRONG, until the next touch
 * or clearPattern removes it.
 */
package calculator.libs.patternLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which a pattern is drawn with one finger. Each dot fills one third of the
 * view's width and height and is hit within 35% of the cell's size from its centre. A dot can be
 * taken once; a dot passed over on a straight line between two taken dots is taken too.
 */
public class PatternLockView extends View {
    /** View mode of a pattern being drawn or accepted. */
    public static final int CORRECT = 0;
    /** View mode of a refused pattern: its dots and lines turn red. */
    public static final int WRONG = 2;

    private static final int DOT_COUNT = 3;
    private static final float HIT_FACTOR = 0.35f;

    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[DOT_COUNT][DOT_COUNT];
    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean inStealthMode;
    private boolean hapticFeedback = true;
    private boolean inProgress;
    private int viewMode = CORRECT;
    /**
     * The last touch point is kept so that onDraw can draw the line from the newest dot to the
     * finger.
     */
    private float touchX, touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // Six density-independent pixels are converted to device pixels, so the line keeps the
        // same size across screen densities.
        pathPaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setEnableHapticFeedback(boolean enabled) {
        hapticFeedback = enabled;
    }

    /**
     * In stealth mode the pattern is still read but not shown.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    /**
     * CORRECT (0) or WRONG (2).
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        // Resetting the mode here means a new touch drops the red WRONG colouring of the previous
        // attempt.
        viewMode = CORRECT;
        invalidate();
    }

    public int getDotCount() {
        return DOT_COUNT;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not consume the touch, so nothing is recorded or redrawn.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty grid. A down that misses every dot leaves
                // inProgress false, so the moves that follow add nothing.
                clearPattern();
                final Dot first = hitDot(touchX, touchY);
                inProgress = first != null;
                if (inProgress) {
                    for (PatternLockViewListener listener : listeners) listener.onStarted();
                    addDot(first);
                } else {
                    for (PatternLockViewListener listener : listeners) listener.onCleared();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                final Dot next = inProgress ? hitDot(touchX, touchY) : null;
                if (next != null) {
                    addDot(next);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    // Listeners get a copy, so the list they hold does not change when the next
                    // touch clears this pattern.
                    final List<Dot> complete = new ArrayList<>(pattern);
                    for (PatternLockViewListener listener : listeners) listener.onComplete(complete);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                for (PatternLockViewListener listener : listeners) listener.onCleared();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    /**
     * The untaken dot under the point, or null.
     */
    private Dot hitDot(float x, float y) {
        final float cellWidth = getWidth() / (float) DOT_COUNT;
        final float cellHeight = getHeight() / (float) DOT_COUNT;
        // The int cast truncates toward zero, so a point just left of or above the view would land
        // in cell 0. The x < 0 and y < 0 tests below exclude such points.
        final int column = (int) (x / cellWidth);
        final int row = (int) (y / cellHeight);
        if (x < 0 || y < 0 || column >= DOT_COUNT || row >= DOT_COUNT || selected[row][column]) {
            return null;
        }
        final float distance = (float) Math.hypot(x - centreX(column), y - centreY(row));
        // On a 300x300 view each cell is 100 px and the hit radius is 35 px. A touch at (60, 40)
        // is about 14 px from the centre (50, 50) of dot (0, 0) and takes it. A touch at (90, 50)
        // is 40 px away and takes nothing, so a finger can cross cells without taking their dots.
        return distance <= Math.min(cellWidth, cellHeight) * HIT_FACTOR ? new Dot(row, column) : null;
    }

    private void addDot(Dot dot) {
        if (!pattern.isEmpty()) {
            final Dot last = pattern.get(pattern.size() - 1);
            final int rowStep = dot.row - last.row;
            final int columnStep = dot.column - last.column;
            // A dot lies exactly between two others only when both steps are even. From (0, 0) to
            // (2, 2) the middle is (1, 1), and from (2, 0) to (0, 0) it is (1, 0). From (0, 0) to
            // (1, 2) the odd row step means no dot is skipped. In Java -2 % 2 is 0, so backward
            // steps work too.
            if (rowStep % 2 == 0 && columnStep % 2 == 0) {
                final int middleRow = last.row + rowStep / 2;
                final int middleColumn = last.column + columnStep / 2;
                if (!selected[middleRow][middleColumn]) {
                    // The skipped dot is taken before the new one, so the pattern lists dots in
                    // drawing order.
                    takeDot(new Dot(middleRow, middleColumn));
                }
            }
        }
        takeDot(dot);
    }

    private void takeDot(Dot dot) {
        selected[dot.row][dot.column] = true;
        // hitDot relies on this flag to refuse a dot that is already in the list.
        pattern.add(dot);
        if (hapticFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        final List<Dot> progress = new ArrayList<>(pattern);
        // Listeners hear of every taken dot, including a skipped middle one, each time with a
        // fresh copy.
        for (PatternLockViewListener listener : listeners) listener.onProgress(progress);
    }

    private float centreX(int column) {
        return (column + 0.5f) * getWidth() / DOT_COUNT;
    }

    private float centreY(int row) {
        return (row + 0.5f) * getHeight() / DOT_COUNT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int color = viewMode == WRONG ? Color.rgb(0xF4, 0x43, 0x36) : Color.WHITE;
        final boolean showPattern = !inStealthMode;
        // Using the smaller side keeps dots round and inside their cells when the view is not
        // square.
        final float cellSize = Math.min(getWidth(), getHeight()) / (float) DOT_COUNT;

        if (showPattern && !pattern.isEmpty()) {
            pathPaint.setColor(color);
            pathPaint.setAlpha(160);
            for (int i = 1; i < pattern.size(); i++) {
                final Dot from = pattern.get(i - 1);
                final Dot to = pattern.get(i);
                canvas.drawLine(centreX(from.column), centreY(from.row), centreX(to.column), centreY(to.row), pathPaint);
            }
            // While the finger is down, one more line follows it from the newest dot to the touch
            // point.
            if (inProgress) {
                final Dot last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centreX(last.column), centreY(last.row), touchX, touchY, pathPaint);
            }
        }

        // Dots are painted after the lines so they sit on top. Taken dots get a radius of 14% of a
        // cell and the others 8%.
        for (int row = 0; row < DOT_COUNT; row++) {
            for (int column = 0; column < DOT_COUNT; column++) {
                final boolean shown = showPattern && selected[row][column];
                dotPaint.setColor(shown ? color : Color.LTGRAY);
                canvas.drawCircle(centreX(column), centreY(row), cellSize * (shown ? 0.14f : 0.08f), dotPaint);
            }
        }
    }
}
