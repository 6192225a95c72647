package com.syrotro.android.tools.security.pattern;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syrotro.android.tools.R;
import com.syrotro.android.tools.R2;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 grid of points on which the user draws an unlock pattern. The cells touched are joined
 * by a line; a cell passed over on a straight line between two touched cells is added too.
 * Attributes (LockPatternView styleable): aspect ("square", "lock_width", "lock_height"),
 * indicator_code_lock_point (drawable for a point), path_color, path_error_color.
 */
public class LockPatternView extends View {

    /** One point of the grid. */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public static synchronized Cell of(int row, int column) {
            if (row < 0 || row > 2 || column < 0 || column > 2) {
                throw new IllegalArgumentException("row and column must be in 0..2");
            }
            return CELLS[row][column];
        }

        @Override
        public String toString() {
            return "(row=" + row + ",clmn=" + column + ")";
        }
    }

    /** How the current pattern is shown. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    private static final int ASPECT_SQUARE = 0;
    private static final int ASPECT_LOCK_WIDTH = 1;
    private static final int ASPECT_LOCK_HEIGHT = 2;
    private static final int MILLIS_PER_CIRCLE_ANIMATING = 700;

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path currentPath = new Path();
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
    private final boolean[][] patternDrawLookup = new boolean[3][3];

    private OnPatternListener onPatternListener;
    private DisplayMode patternDisplayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean patternInProgress = false;
    private float inProgressX = -1;
    private float inProgressY = -1;
    private long animatingPeriodStart;
    private float squareWidth;
    private float squareHeight;
    private int aspect;
    private int pathColor;
    private int pathErrorColor;
    private int pointColor = Color.LTGRAY;
    private Drawable pointDrawable;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R2.Styleable.LockPatternView);
        String aspectText = a.getString(R2.Styleable.LockPatternView_aspect);
        if ("lock_width".equals(aspectText)) {
            aspect = ASPECT_LOCK_WIDTH;
        } else if ("lock_height".equals(aspectText)) {
            aspect = ASPECT_LOCK_HEIGHT;
        } else {
            aspect = ASPECT_SQUARE;
        }
        pointDrawable = a.getDrawable(R2.Styleable.LockPatternView_indicator_code_lock_point);
        pathColor = a.getColor(R2.Styleable.LockPatternView_path_color, Color.rgb(0x33, 0xb5, 0xe5));
        pathErrorColor = a.getColor(R2.Styleable.LockPatternView_path_error_color, Color.RED);
        a.recycle();
        setClickable(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setStyle(Paint.Style.FILL);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    /** Shows the given pattern in the given mode, e.g. a wrong one in red. */
    public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
        ArrayList<Cell> copy = new ArrayList<Cell>(pattern);
        this.pattern.clear();
        this.pattern.addAll(copy);
        clearPatternDrawLookup();
        for (Cell cell : pattern) {
            patternDrawLookup[cell.getRow()][cell.getColumn()] = true;
        }
        setDisplayMode(displayMode);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        patternDisplayMode = displayMode;
        if (displayMode == DisplayMode.Animate) {
            if (pattern.size() == 0) {
                throw new IllegalStateException("you must have a pattern to animate if you want to set the display mode to animate");
            }
            animatingPeriodStart = SystemClock.elapsedRealtime();
        }
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return patternDisplayMode;
    }

    public void clearPattern() {
        pattern.clear();
        clearPatternDrawLookup();
        patternDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    public void disableInput() {
        inputEnabled = false;
    }

    public void enableInput() {
        inputEnabled = true;
    }

    private void clearPatternDrawLookup() {
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                patternDrawLookup[i][j] = false;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        squareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
        squareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
    }

    private int resolveMeasured(int measureSpec, int desired) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.UNSPECIFIED:
                return desired;
            case MeasureSpec.AT_MOST:
                return specSize;
            default:
                return specSize;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimum = (int) (getResources().getDisplayMetrics().density * 240);
        int viewWidth = resolveMeasured(widthMeasureSpec, minimum);
        int viewHeight = resolveMeasured(heightMeasureSpec, minimum);
        switch (aspect) {
            case ASPECT_SQUARE:
                viewWidth = viewHeight = Math.min(viewWidth, viewHeight);
                break;
            case ASPECT_LOCK_WIDTH:
                viewHeight = Math.min(viewWidth, viewHeight);
                break;
            case ASPECT_LOCK_HEIGHT:
                viewWidth = Math.min(viewWidth, viewHeight);
                break;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    private float getCenterXForColumn(int column) {
        return getPaddingLeft() + column * squareWidth + squareWidth / 2f;
    }

    private float getCenterYForRow(int row) {
        return getPaddingTop() + row * squareHeight + squareHeight / 2f;
    }

    private int getRowHit(float y) {
        float hitSize = squareHeight * 0.6f;
        float offset = getPaddingTop() + (squareHeight - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitTop = offset + squareHeight * i;
            if (y >= hitTop && y <= hitTop + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private int getColumnHit(float x) {
        float hitSize = squareWidth * 0.6f;
        float offset = getPaddingLeft() + (squareWidth - hitSize) / 2f;
        for (int i = 0; i < 3; i++) {
            float hitLeft = offset + squareWidth * i;
            if (x >= hitLeft && x <= hitLeft + hitSize) {
                return i;
            }
        }
        return -1;
    }

    private Cell checkForNewHit(float x, float y) {
        int row = getRowHit(y);
        if (row < 0) {
            return null;
        }
        int column = getColumnHit(x);
        if (column < 0) {
            return null;
        }
        if (patternDrawLookup[row][column]) {
            return null;
        }
        return Cell.of(row, column);
    }

    /** The cell under (x, y), plus a cell skipped over on the line from the last one. */
    private Cell detectAndAddHit(float x, float y) {
        Cell cell = checkForNewHit(x, y);
        if (cell == null) {
            return null;
        }
        if (!pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            int dRow = cell.row - last.row;
            int dColumn = cell.column - last.column;
            int fillInRow = last.row;
            int fillInColumn = last.column;
            if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1) {
                fillInRow = last.row + (dRow > 0 ? 1 : -1);
            }
            if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1) {
                fillInColumn = last.column + (dColumn > 0 ? 1 : -1);
            }
            if (!patternDrawLookup[fillInRow][fillInColumn]) {
                addCellToPattern(Cell.of(fillInRow, fillInColumn));
            }
        }
        addCellToPattern(cell);
        return cell;
    }

    private void addCellToPattern(Cell newCell) {
        patternDrawLookup[newCell.getRow()][newCell.getColumn()] = true;
        pattern.add(newCell);
        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(pattern);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                Cell hit = detectAndAddHit(x, y);
                if (hit != null) {
                    patternInProgress = true;
                    patternDisplayMode = DisplayMode.Correct;
                    announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternStart();
                    }
                } else {
                    patternInProgress = false;
                    announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize() + 1; i++) {
                    float hx = i < event.getHistorySize() ? event.getHistoricalX(i) : x;
                    float hy = i < event.getHistorySize() ? event.getHistoricalY(i) : y;
                    int before = pattern.size();
                    Cell moved = detectAndAddHit(hx, hy);
                    if (moved != null && before == 0) {
                        patternInProgress = true;
                        announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
                        if (onPatternListener != null) {
                            onPatternListener.onPatternStart();
                        }
                    }
                }
                inProgressX = x;
                inProgressY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    patternInProgress = false;
                    announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternDetected(pattern);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (patternInProgress) {
                    patternInProgress = false;
                    clearPattern();
                    announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
                    if (onPatternListener != null) {
                        onPatternListener.onPatternCleared();
                    }
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int count = pattern.size();
        final boolean[][] drawLookup = patternDrawLookup;
        if (patternDisplayMode == DisplayMode.Animate) {
            // Replays the pattern one cell per period, then starts again.
            int oneCycle = (count + 1) * MILLIS_PER_CIRCLE_ANIMATING;
            int spotInCycle = (int) (SystemClock.elapsedRealtime() - animatingPeriodStart) % oneCycle;
            int numCircles = spotInCycle / MILLIS_PER_CIRCLE_ANIMATING;
            clearPatternDrawLookup();
            for (int i = 0; i < numCircles && i < count; i++) {
                Cell cell = pattern.get(i);
                drawLookup[cell.getRow()][cell.getColumn()] = true;
            }
            postInvalidateDelayed(MILLIS_PER_CIRCLE_ANIMATING / 4);
        }
        int activeColor = patternDisplayMode == DisplayMode.Wrong ? pathErrorColor : pathColor;
        float radius = Math.min(squareWidth, squareHeight) * 0.12f;

        // the path between the cells
        pathPaint.setColor(activeColor);
        pathPaint.setStrokeWidth(radius * 0.6f);
        currentPath.rewind();
        boolean anyCircles = false;
        for (int i = 0; i < count; i++) {
            Cell cell = pattern.get(i);
            if (!drawLookup[cell.row][cell.column]) {
                break;
            }
            float cx = getCenterXForColumn(cell.column);
            float cy = getCenterYForRow(cell.row);
            if (i == 0) {
                currentPath.moveTo(cx, cy);
            } else {
                currentPath.lineTo(cx, cy);
            }
            anyCircles = true;
        }
        if (patternInProgress && anyCircles) {
            currentPath.lineTo(inProgressX, inProgressY);
        }
        if (anyCircles) {
            canvas.drawPath(currentPath, pathPaint);
        }

        // the points
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float cx = getCenterXForColumn(j);
                float cy = getCenterYForRow(i);
                boolean selected = drawLookup[i][j];
                if (pointDrawable != null) {
                    int half = (int) (radius * 2);
                    pointDrawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
                    pointDrawable.setState(selected ? new int[]{android.R.attr.state_selected} : new int[0]);
                    pointDrawable.draw(canvas);
                }
                pointPaint.setColor(selected ? activeColor : pointColor);
                canvas.drawCircle(cx, cy, selected ? radius * 1.5f : radius, pointPaint);
            }
        }
    }
}
