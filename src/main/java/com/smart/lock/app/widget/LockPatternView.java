/*
 * Draws a 3x3 unlock grid and records the order in which the finger passes over its dots. Touch
 * events append cells to the pattern list and mark them in the drawn matrix, and the two are kept
 * in step; onDraw reads both, plus the live touch point, to paint the connecting lines and the dot
 * images. On ACTION_UP a copy of the pattern goes to the listener, but the drawing stays on screen
 * until the next touch-down or clearPattern, so the caller can switch to DisplayMode.Wrong to show
 * it in the wrong images.
 */
package com.smart.lock.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern. Each dot shows its "inside" image;
 * a dot in the pattern also shows the "selected" image behind it, and both take their "wrong"
 * images in DisplayMode.Wrong. When the finger lifts, the cells drawn go to the OnPatternListener.
 */
public class LockPatternView extends View {

    /** One dot of the grid; there is one Cell object per dot, so patterns compare with equals. */
    public static class Cell {
        /**
         * Filled once in the static block; of() hands out these shared instances, so Cell needs no
         * equals override, and a row or column outside 0-2 throws ArrayIndexOutOfBoundsException.
         */
        private static final Cell[][] CELLS = new Cell[3][3];
        private final int row;
        private final int column;

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Line color for Wrong mode; unlike lineColorRight it has no setter.
     */
    private static final int LINE_COLOR_WRONG = 0xC0FF5252;

    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Gives a quick already-used check per dot, so a dot enters the pattern at most once per
     * drawing.
     */
    private final boolean[][] drawn = new boolean[3][3];
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    private boolean tactileFeedback;
    private int lineColorRight = 0x80FFFFFF;
    /**
     * -1 means no finger is down, and onDraw then skips the line to the finger; touchY is read
     * only together with touchX.
     */
    private float touchX = -1;
    private float touchY = -1;
    private Drawable itemInside;
    private Drawable itemInsideWrong;
    private Drawable selected;
    private Drawable selectedWrong;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setGesturePatternItemInside(int resId) {
        itemInside = getResources().getDrawable(resId);
    }

    public void setResGesturePatternIteInsideWrong(int resId) {
        itemInsideWrong = getResources().getDrawable(resId);
    }

    public void setGesturePatternSelected(int resId) {
        selected = getResources().getDrawable(resId);
    }

    public void setGesturePatternSelectedWrong(int resId) {
        selectedWrong = getResources().getDrawable(resId);
    }

    public void setLineColorRight(int color) {
        lineColorRight = color;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    /**
     * Wrong mode lasts until clearPattern, which every new touch-down calls.
     */
    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : drawn) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * A third of the smaller padded side, so the grid stays square: a 600x900 view without padding
     * gives cells of 200.
     */
    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /** The grid is a square in the middle of the view. */
    private float centerX(int column) {
        // Padded midpoint plus -1, 0 or +1 cells: in a 600-wide view without padding, columns 0, 1
        // and 2 center at 100, 300 and 500.
        return (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f + (column - 1) * cellSize();
    }

    private float centerY(int row) {
        return (getHeight() + getPaddingTop() - getPaddingBottom()) / 2f + (row - 1) * cellSize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed while the view is disabled.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // a new drawing replaces what is left of the last one
                clearPattern();
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                addCellAt(touchX, touchY);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Only the line to the finger goes; the pattern and its marks stay so the result
                // remains visible while the listener judges it.
                touchX = -1;
                invalidate();
                if (!pattern.isEmpty() && listener != null) {
                    // A copy, so that a later clearPattern cannot empty the list the listener
                    // holds.
                    listener.onPatternDetected(new ArrayList<>(pattern));
                }
                return true;
            // The drawing is dropped without telling the listener.
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                return true;
        }
        return false;
    }

    private void addCellAt(float x, float y) {
        // A dot counts when the touch point lies within 0.35 of a cell of its center on both axes,
        // 70 px for 200 px cells; only dots under a sampled point join, in row-major order if one
        // sample hits two.
        float radius = cellSize() * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (!drawn[row][column] && Math.abs(x - centerX(column)) < radius
                        && Math.abs(y - centerY(row)) < radius) {
                    drawn[row][column] = true;
                    pattern.add(Cell.of(row, column));
                    if (tactileFeedback) {
                        // FLAG_IGNORE_GLOBAL_SETTING vibrates even when system haptics are off.
                        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    }
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean wrong = displayMode == DisplayMode.Wrong;
        float size = cellSize();
        // The stroke scales with the grid, at 8% of a cell.
        linePaint.setStrokeWidth(size * 0.08f);
        linePaint.setColor(wrong ? LINE_COLOR_WRONG : lineColorRight);
        // Starts at 1 to join each cell to the one before, so a one-dot pattern draws no line.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
        }
        if (!pattern.isEmpty() && touchX >= 0) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
        }
        // Lines are drawn first so that the dots cover them; within a dot, the 70% selected image
        // goes under the 30% inside image.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                if (drawn[row][column]) {
                    drawCentered(canvas, wrong ? selectedWrong : selected, column, row, size * 0.7f);
                }
                // Only dots in the pattern take the wrong inside image.
                drawCentered(canvas, drawn[row][column] && wrong ? itemInsideWrong : itemInside, column, row, size * 0.3f);
            }
        }
    }

    private void drawCentered(Canvas canvas, Drawable drawable, int column, int row, float size) {
        // An image never set is skipped, and that dot part is not drawn.
        if (drawable != null) {
            int half = (int) (size / 2);
            int x = (int) centerX(column);
            int y = (int) centerY(row);
            drawable.setBounds(x - half, y - half, x + half, y + half);
            drawable.draw(canvas);
        }
    }
}
