/*
 * Draws a square puzzle grid as an Android view and maps touch points back to cells. The host
 * supplies a Puzzle and a BoardStyle, and nothing is drawn until both are set. Measuring with both
 * present computes the cell size, offsets and text metrics that every drawing method reads. onDraw
 * runs drawBoard, which layers cell backgrounds, overlay drawables, grid lines, conflict marks,
 * digits, region borders and a centred flash icon in that order. Per-cell colour fades and the
 * flash icon are driven by timestamps: onDraw keeps invalidating while any are pending, and the
 * drawing code removes each one once its time has passed.
 */
package com.mimevel.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import com.mimevel.two.full.R;
import com.mimevel.anim.Interpolators;
import com.mimevel.parser.PuzzleFactory;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.CellPair;
import com.mimevel.puzzle.CellState;
import com.mimevel.puzzle.Difficulty;
import com.mimevel.puzzle.PencilMarks;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.setting.ValueMarkingPolicy;
import com.mimevel.style.BoardStyle;
import com.mimevel.util.ArgbColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class MimevelPuzzleView extends View {
    private static final Logger LOG = LoggerFactory.getLogger("MimevelPuzzleView");

    /**
     * Cell fades and the centre flash share one interpolator, so both follow the same curve over
     * their own durations of 450 ms and 600 ms.
     */
    private static final TimeInterpolator FADE_INTERPOLATOR = Interpolators.WAVE_INTERPOLATOR;
    private static final TimeInterpolator FLASH_INTERPOLATOR = FADE_INTERPOLATOR;

    /**
     * Scratch colour reused for every cell in drawCellBackgrounds; it is reset to the base colour
     * at each cell before layers are blended, so nothing carries over between cells.
     */
    private final ArgbColor colorStack = new ArgbColor();
    /**
     * Pending per-cell fades keyed by cell. flashAllCells and flashCells fill it,
     * drawCellBackgrounds prunes finished entries, and setPuzzle clears it.
     */
    private final Map<Cell, CellFade> cellFlashes = new HashMap<>();
    /**
     * Extra inset in pixels on each side of the grid, on top of the view padding; it is counted
     * twice per axis when measuring and sizing.
     */
    private int boardPadding;

    private Puzzle puzzle;
    /**
     * Number of rows and of columns, taken from the puzzle; it is 0 without a puzzle, which leaves
     * every drawing loop empty.
     */
    private int gridSize;
    private Cell markedPosition;
    private Integer highlightedDigit;
    /**
     * Cell whose displayed state getCell replaces with previewCell; setPreviewPosition keeps the
     * two either both null or both set.
     */
    private Cell previewPosition;
    private CellState previewCell;

    /**
     * Centred flash icon currently animating, or null; drawFlash clears it once its 600 ms have
     * passed.
     */
    @Nullable private Flash flash;
    /**
     * Resource ids read from styled attributes. A value of 0 means none, in which case the
     * matching getter returns null and startFlash stores no flash.
     */
    private final int positiveFlashResId;
    private Drawable positiveFlashDrawable;
    private final int negativeFlashResId;
    private Drawable negativeFlashDrawable;

    /**
     * paused hides digits and conflict marks and stops animation redraws; preview makes drawCell
     * show givens only and turns off highlights, marks and conflict drawing.
     */
    private boolean paused, preview;
    private BoardStyle theme;

    /**
     * Text and layout metrics in pixels, recomputed by applyMeasuredSize from the current cell
     * size and the theme paints.
     */
    private float digitBaseline, candidateLineHeight, candidateMargin;
    private float cellWidth, cellHeight, offsetX, offsetY;
    @Nullable private Drawable congratsDrawable;
    @Nullable private Drawable pausedDrawable;
    /**
     * Fraction of the board width used as the outer border's corner radius; for example, 0.02 on a
     * 900 px board gives 18 px. It is forced to 0 when boardPadding is set.
     */
    private float cornerRadius;
    /**
     * Counts the givens drawn during one drawCells pass in preview mode; it is reset at the start
     * of each pass, so the same cells show the "?" on every frame.
     */
    private int digitCounter;

    public MimevelPuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MimevelPuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Indices 0 to 3 of the styleable array feed the corner radius, board padding, negative
        // flash resource and positive flash resource; the TypedArray is recycled once read.
        var array = context.obtainStyledAttributes(attrs, R.styleable.MimevelPuzzleView, defStyleAttr, 0);
        boardPadding = array.getDimensionPixelOffset(1, 0);
        cornerRadius = array.getFloat(0, 0f);
        positiveFlashResId = array.getResourceId(3, 0);
        negativeFlashResId = array.getResourceId(2, 0);
        array.recycle();

        if (boardPadding > 0) {
            // no rounded corners when the board has padding
            cornerRadius = 0f;
        }

        // In the layout editor a default style and a fixed sample puzzle are installed, so the
        // view renders without a host.
        if (isInEditMode()) {
            setTheme(new BoardStyle.Builder().build());
            var board = PuzzleFactory.load("..7....638.467.9...1..39..2..37..6..7..4.1..5..8..61..6..21..9...1.635.839....7..");
            setPuzzle(new Puzzle("Preview Puzzle", board, null, Difficulty.MODERATE));
        }
    }

    /**
     * Listener registered on the puzzle by setPuzzle; any change just schedules a redraw.
     */
    private void onPuzzleChanged(@SuppressWarnings("unused") Puzzle source) {
        invalidate();
    }

    /**
     * Draws in board-local coordinates whose origin is the grid's top-left corner. Each call
     * paints over the earlier ones, so digits sit over backgrounds and overlays, and region
     * borders sit over grid lines. The outer border is drawn after restore, outside the clip, so
     * its full stroke shows.
     */
    private void drawBoard(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, offsetY);
        clipToBoard(canvas);
        drawCellBackgrounds(canvas);
        // A solved puzzle shows the congratulation drawable even while paused; the paused drawable
        // appears only for an unsolved puzzle.
        if (puzzle.isSolved()) {
            drawCongrats(canvas);
        } else if (paused) {
            drawPaused(canvas);
        }
        drawGridLines(canvas);
        if (!preview && puzzle.hasErrors()) {
            drawConstraints(canvas);
        }
        // Values and candidates are not drawn while paused; only backgrounds, the overlay, lines
        // and borders remain.
        if (!paused) {
            drawCells(canvas);
        }
        drawRegionBorders(canvas);
        drawFlash(canvas);
        canvas.restore();
        drawBoardBorder(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) return;
        // Nothing is drawn until both a puzzle and a theme are set, because the cell metrics
        // depend on both.
        if (puzzle == null || theme == null) return;
        drawBoard(canvas);
        // Requesting another frame after each draw is what advances the flash and the cell fades.
        // The loop ends once drawFlash and drawCellBackgrounds have removed every finished entry,
        // or while paused.
        if (!paused && (!cellFlashes.isEmpty() || flash != null)) {
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int extraWidth = getPaddingLeft() + getPaddingRight() + boardPadding * 2;
        int extraHeight = getPaddingTop() + getPaddingBottom() + boardPadding * 2;
        // The board is square, with a side equal to the smaller of the available width and height,
        // and 300 px is used for any unbounded axis. For example, width AT_MOST 1080, height
        // UNSPECIFIED, no view padding and boardPadding 16 give an extra 32 px and a side of
        // min(1048, 300) = 300, so the view asks for 332 by 332.
        int boardSize = Math.min(
                widthMode == MeasureSpec.UNSPECIFIED ? 300 : widthSize - extraWidth,
                heightMode == MeasureSpec.UNSPECIFIED ? 300 : heightSize - extraHeight
        );
        // An EXACTLY spec is kept as given, so the view may be non-square; updateCellSize then
        // divides each axis separately and the cells are no longer square.
        int totalWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : boardSize + extraWidth;
        int totalHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : boardSize + extraHeight;
        applyMeasuredSize(totalWidth, totalHeight);
    }

    /**
     * Metrics are recomputed only here, during measuring, which is why setPuzzle and setTheme call
     * requestLayout. The text sizes set in updateCellSize feed the font metrics read by the next
     * two calls, so their order matters.
     */
    private void applyMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);

        if (puzzle != null && theme != null) {
            updateCellSize(width, height);
            updateDigitBaseline();
            updateCandidateMetrics();
        }
    }

    /**
     * Candidates sit in a 3 by 3 layout inside the cell: digit index d goes to column d % 3 and
     * row d / 3, with the rows flipped when notes are not top to bottom. For example, digit 4
     * lands in the middle, and digit 7 lands in row 2 top to bottom or in row 0 otherwise.
     */
    private void drawCandidates(Canvas canvas, PencilMarks candidates) {
        Paint paint = theme.getNotePaint();
        boolean topToBottom = theme.isNotesTopToBottom();
        // The loop steps past the digit just drawn before asking for the next one, and it stops at
        // -1.
        for (int digit = candidates.nextCandidate(0); digit != -1; digit++, digit = candidates.nextCandidate(digit)) {
            int row = topToBottom ? digit / 3 : 2 - digit / 3;
            int col = digit % 3;
            String text = String.valueOf(theme.getSymbol(digit));
            // The x anchor is candidateMargin from the left edge, the cell centre, or
            // candidateMargin from the right edge, depending on the column.
            float x = col == 0 ? candidateMargin : (col == 1 ? cellWidth / 2 : cellWidth - candidateMargin);
            // Rows are one candidateLineHeight apart, and row 0's baseline sits one line height
            // down. With a cell height of 90 and a text height of 18, the baselines are 27.5, 54.5
            // and 81.5.
            float y = candidateLineHeight + row * candidateLineHeight + 0.5f;
            canvas.drawText(text, x, y, paint);
        }
    }

    /**
     * Called with the canvas already translated to the cell's top-left corner, so all coordinates
     * here are cell-local.
     */
    private void drawCell(Canvas canvas, int row, int column) {
        CellState c = getCell(row, column);
        if (c.isEmpty()) {
            return;
        }
        // In preview mode an unsolved puzzle shows only its givens, drawn with the given text
        // paint; player values and candidates stay hidden.
        if (preview && !puzzle.isSolved()) {
            if (puzzle.isGiven(row, column)) {
                // every third given digit is shown as "?"
                String s = digitCounter++ % 3 != 0 ? String.valueOf(theme.getSymbol(c.getValue())) : "?";
                canvas.drawText(s, cellWidth / 2, digitBaseline, theme.getTextPaint(true));
            }
        } else if (c.isFilled()) {
            String s = String.valueOf(theme.getSymbol(c.getValue()));
            Paint paint = puzzle.isGiven(row, column) ? theme.getTextPaint(false) : theme.getValuePaint();
            canvas.drawText(s, cellWidth / 2, digitBaseline, paint);
        } else {
            drawCandidates(canvas, c.getCandidates());
        }
    }

    private void drawCells(Canvas canvas) {
        // The "?" placement depends on drawing order, which runs row by row from left to right, so
        // the counter restarts with each pass.
        digitCounter = 0;
        for (int row = 0; row < gridSize; row++) {
            float y = row * cellHeight;
            for (int col = 0; col < gridSize; col++) {
                float x = col * cellWidth;
                canvas.save();
                canvas.translate(x, y);
                drawCell(canvas, row, col);
                canvas.restore();
            }
        }
    }

    /**
     * The preview cell overrides the puzzle's cell only outside preview mode, giving one position
     * a tentative state without changing the puzzle.
     */
    private CellState getCell(int row, int column) {
        if (!preview && previewPosition != null && previewPosition.row == row && previewPosition.column == column) {
            return previewCell;
        } else {
            return puzzle.getCell(row, column);
        }
    }

    /**
     * Grid lines are filled rectangles rather than stroked lines. Each line position is truncated
     * to whole pixels and shifted by half a pixel when the board offset plus half the stroke is
     * fractional, so line edges land on pixel boundaries after the translate in drawBoard.
     */
    private void drawGridLines(Canvas canvas) {
        Paint paint = theme.getGridPaint();
        float insetAmount = paint.getStrokeWidth() / 2;
        float insetX = alignToHalfPixel(offsetX, insetAmount);
        float insetY = alignToHalfPixel(offsetY, insetAmount);
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = gridSize * cellWidth;

        // Lines run across the full board, starting at index 1 and stopping before gridSize, so
        // the outer edges are left to the board border.
        for (int row = 1; row < gridSize; row++) {
            float ty = (int) (row * cellHeight) + insetY;
            rect.top = ty - insetAmount;
            rect.bottom = ty + insetAmount;
            canvas.drawRect(rect, paint);
        }

        rect.top = 0;
        rect.bottom = gridSize * cellHeight;

        for (int col = 1; col < gridSize; col++) {
            float tx = (int) (col * cellWidth) + insetX;
            rect.left = tx - insetAmount;
            rect.right = tx + insetAmount;
            canvas.drawRect(rect, paint);
        }
    }

    // 0 if value + delta is a whole number, else 0.5
    private float alignToHalfPixel(float value, float delta) {
        // For example, an offset of 10.5 with a half stroke of 1 gives 11.5, so 0.5 is returned;
        // an offset of 10 gives 11, so 0 is returned.
        return (value + delta) - (int) (value + delta) == 0 ? 0 : .5f;
    }

    /**
     * Loaded on first use and cached. mutate gives this view its own drawable state, so the colour
     * filter and alpha set by Flash.draw do not reach other users of the same resource.
     */
    private Drawable getNegativeFlashDrawable() {
        if (negativeFlashDrawable == null && negativeFlashResId != 0) {
            negativeFlashDrawable = AppCompatResources.getDrawable(getContext(), negativeFlashResId);
            if (negativeFlashDrawable != null) {
                negativeFlashDrawable.mutate();
            }
        }
        return negativeFlashDrawable;
    }

    /**
     * Uses the same lazy loading and mutate step as the negative drawable.
     */
    private Drawable getPositiveFlashDrawable() {
        if (positiveFlashDrawable == null && positiveFlashResId != 0) {
            positiveFlashDrawable = AppCompatResources.getDrawable(getContext(), positiveFlashResId);
            if (positiveFlashDrawable != null) {
                positiveFlashDrawable.mutate();
            }
        }
        return positiveFlashDrawable;
    }

    private void updateDigitBaseline() {
        Paint.FontMetrics fm = theme.getValuePaint().getFontMetrics();
        // Centres the digit vertically: h is the ascent height minus the descent, and the baseline
        // is placed with equal space above and below. With cellHeight 100, ascent -40 and descent
        // 10, h is 30 and the baseline is 100 - 35 + 0.5 = 65.5.
        float h = -fm.ascent - fm.descent;
        digitBaseline = cellHeight - (cellHeight - h) / 2 + .5f;
    }

    private void updateCandidateMetrics() {
        Paint paint = theme.getNotePaint();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = -fm.ascent - fm.descent;
        // Three candidate rows share the cell height with four equal gaps. With cellHeight 90 and
        // a note text height of 18, the spacing is (90 - 54) / 4 = 9 and the line height is 27;
        // the side margin is half a digit's width plus 1.15 gaps.
        float lineSpacing = (cellHeight - 3 * h) / (3 + 1);
        candidateLineHeight = h + lineSpacing;
        candidateMargin = paint.measureText("5") / 2 + lineSpacing * 1.15f;
    }

    /**
     * The drawable is loaded from the theme on first use and then reused, and it is stretched over
     * the whole grid in board coordinates. A missing drawable is logged on every draw and skipped.
     */
    private void drawCongrats(Canvas canvas) {
        if (congratsDrawable == null) {
            congratsDrawable = theme.getCongratsDrawable(getContext());
        }
        if (congratsDrawable == null) {
            LOG.warn("Congrats drawable could not be loaded!");
            return;
        }
        int canvasWidth = Math.round(gridSize * cellWidth);
        int canvasHeight = Math.round(gridSize * cellHeight);
        congratsDrawable.setBounds(0, 0, canvasWidth, canvasHeight);
        congratsDrawable.draw(canvas);
    }

    /**
     * Follows the same pattern as drawCongrats, using the theme's paused drawable.
     */
    private void drawPaused(Canvas canvas) {
        if (pausedDrawable == null) {
            pausedDrawable = theme.getPausedDrawable(getContext());
        }
        if (pausedDrawable == null) {
            LOG.warn("Paused drawable could not be loaded!");
            return;
        }
        int canvasWidth = Math.round(gridSize * cellWidth);
        int canvasHeight = Math.round(gridSize * cellHeight);
        pausedDrawable.setBounds(0, 0, canvasWidth, canvasHeight);
        pausedDrawable.draw(canvas);
    }

    /**
     * One icon flash in the centre of the board, lasting 600 ms from startTime; its alpha and size
     * follow the interpolated progress.
     */
    private static final class Flash {
        final Drawable drawable;
        final long startTime;
        final int color;

        Flash(Drawable drawable, int color, long startTime) {
            this.drawable = drawable;
            this.startTime = startTime;
            this.color = color;
        }

        private int scaledColor(float scale) {
            // Keeps the RGB bits and multiplies the alpha byte by scale; for example, 0x80FF0000
            // at 0.5 becomes 0x40FF0000.
            return color & 0xFFFFFF | ((int) (scale * (color >>> 24))) << 24;
        }

        private float getProgress(long t) {
            float p = (t - startTime) / (float) 600;
            // Returns -1 before the start, which startFlash sets 50 ms ahead, and after 600 ms, so
            // draw does nothing outside that window.
            return p < 0 || p > 1 ? -1 : FLASH_INTERPOLATOR.getInterpolation(p);
        }

        void draw(Canvas canvas, long t, int w, int h) {
            float p = getProgress(t);
            if (p < 0) {
                return;
            }
            int c = scaledColor(p);
            int a = Color.alpha(c);
            if (a == 0) {
                return;
            }
            // The icon is square, 62% of the smaller board side and growing by up to 2.5% more. On
            // a 900 by 900 board at p = 1 it is 580 px wide and placed at 160, 160.
            int sz = (int) (Math.min(w, h) * (p * 0.025f + 0.62f));
            int x = (w - sz) / 2;
            int y = (h - sz) / 2;
            drawable.setBounds(x, y, x + sz, y + sz);
            // The tint uses the opaque RGB with SRC_ATOP, so only the drawable's painted pixels
            // are coloured; transparency is applied separately through setAlpha.
            drawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(c | 0xFF000000, BlendModeCompat.SRC_ATOP));
            drawable.setAlpha(a);
            drawable.draw(canvas);
        }

        boolean isFinished(long t) {
            return t - startTime >= 600;
        }
    }

    private void startFlash(Drawable drawable, int color) {
        // A null drawable clears any running flash instead of starting one, and a new flash
        // replaces the previous one.
        this.flash = drawable == null ? null : new Flash(drawable, color, System.currentTimeMillis() + 50);
        invalidate();
    }

    private void drawFlash(Canvas canvas) {
        Flash f = this.flash;
        if (f == null) {
            return;
        }
        long t = System.currentTimeMillis();
        // The finished flash is removed here so onDraw stops requesting frames for it.
        if (f.isFinished(t)) {
            this.flash = null;
        } else {
            int w = Math.round(gridSize * cellWidth);
            int h = Math.round(gridSize * cellHeight);
            f.draw(canvas, t, w, h);
        }
    }

    public void flashNegative() {
        // Needs a theme; the icon shows only if the negative resource attribute was set and loads.
        startFlash(getNegativeFlashDrawable(), theme.getNegativeFlashColor());
    }

    public void flashPositive() {
        startFlash(getPositiveFlashDrawable(), theme.getPositiveFlashColor());
    }

    /**
     * Marks conflicts with three shapes. Every cell in a conflicting pair gets a circle. Each pair
     * gets a line between its centres, trimmed by the radius at both ends so it starts on the
     * circles. Each error cell gets an X.
     */
    private void drawConstraints(Canvas canvas) {
        Paint paint = theme.getHighlightPaint();
        float radius = Math.min(cellWidth, cellHeight) * .4f;
        HashSet<CellPair> conflicts = puzzle.getConflicts();
        HashSet<Cell> cellsWithLinks = collectLinkedPositions(conflicts);

        for (Cell p : cellsWithLinks) {
            float cx = p.column * cellWidth + cellWidth / 2;
            float cy = p.row * cellHeight + cellHeight / 2;
            canvas.drawCircle(cx, cy, radius, paint);
        }
        for (CellPair link : conflicts) {
            Cell from = link.first;
            float fx = from.column * cellWidth + cellWidth / 2;
            float fy = from.row * cellHeight + cellHeight / 2;
            Cell to = link.second;
            float tx = to.column * cellWidth + cellWidth / 2;
            float ty = to.row * cellHeight + cellHeight / 2;

            if (fx == tx) {
                // A vertical or horizontal pair needs only a signed radius along one axis; delta
                // takes the sign of the direction, so each end is pulled toward the other cell.
                float delta = radius / Math.abs(ty - fy) * (ty - fy);
                canvas.drawLine(fx, fy + delta, tx, ty - delta, paint);
            } else if (fy == ty) {
                float delta = radius / Math.abs(tx - fx) * (tx - fx);
                canvas.drawLine(fx + delta, fy, tx - delta, ty, paint);
            } else {
                // A diagonal pair scales the direction vector to the length of the radius. With dx
                // 300, dy 400 and radius 40 the factor is 40/500, trimming 24 and 32 at each end.
                float dx = tx - fx;
                float dy = ty - fy;
                float delta = radius / (float) Math.sqrt(dx * dx + dy * dy);
                dx *= delta;
                dy *= delta;
                canvas.drawLine(fx + dx, fy + dy, tx - dx, ty - dy, paint);
            }
        }
        for (Cell p : puzzle.getErrorCells()) {
            float cx = p.column * cellWidth + cellWidth / 2;
            float cy = p.row * cellHeight + cellHeight / 2;
            // Dividing by the square root of 2 puts the four ends of the X on a circle of the same
            // radius.
            float delta = radius / 1.4142135623730950488016887242097f;
            float x1 = cx - delta;
            float x2 = cx + delta;
            float y1 = cy - delta;
            float y2 = cy + delta;
            canvas.drawLine(x1, y1, x2, y2, paint);
            canvas.drawLine(x2, y1, x1, y2, paint);
        }
    }

    /**
     * Duplicates collapse in the set, so a cell that appears in several conflicts gets only one
     * circle.
     */
    private HashSet<Cell> collectLinkedPositions(HashSet<CellPair> links) {
        HashSet<Cell> result = new HashSet<>();
        for (CellPair link : links) {
            result.add(link.first);
            result.add(link.second);
        }
        return result;
    }

    /**
     * Passing null clears the highlight.
     */
    public void setHighlightedDigit(Integer highlightedDigit) {
        if (Objects.equals(this.highlightedDigit, highlightedDigit)) {
            return;
        }
        this.highlightedDigit = highlightedDigit;
        invalidate();
    }

    public void setMarkedPosition(Cell markedPosition) {
        if (Objects.equals(markedPosition, this.markedPosition)) {
            return;
        }
        this.markedPosition = markedPosition;
        invalidate();
    }

    /**
     * The position and the cell must both be null, which clears the preview, or both be non-null;
     * any other mix throws. The no-change test runs first, so repeating a valid call returns
     * early.
     */
    public void setPreviewPosition(Cell previewPosition, CellState previewCell) {
        if (Objects.equals(previewPosition, this.previewPosition) && Objects.equals(previewCell, this.previewCell)) {
            return;
        }
        if (previewPosition == null && previewCell != null) {
            throw new IllegalArgumentException();
        }
        if (previewPosition != null && previewCell == null) {
            throw new IllegalArgumentException();
        }
        this.previewPosition = previewPosition;
        // Stores a new CellState built from the argument rather than the argument itself.
        this.previewCell = previewCell == null ? null : new CellState(previewCell);
        invalidate();
    }

    public float getCellHeight() {
        return cellHeight;
    }

    public float getCellWidth() {
        return cellWidth;
    }

    public Integer getHighlightedDigit() {
        return highlightedDigit;
    }

    public Cell getMarkedPosition() {
        return markedPosition;
    }

    public Puzzle getPuzzle() {
        return puzzle;
    }

    private void updateCellSize(int width, int height) {
        // The grid area is the view size minus the view padding and boardPadding on both sides.
        // The selection stroke width is subtracted once, leaving half a stroke on each edge. With
        // width 1000, no view padding, boardPadding 20 and stroke 6, the grid width is 960,
        // cellWidth is (960 - 6) / 9 = 106 on a 9-cell grid, and offsetX is 23.
        int gridWidth = width - getPaddingLeft() - getPaddingRight() - boardPadding * 2;
        int gridHeight = height - getPaddingTop() - getPaddingBottom() - boardPadding * 2;
        // The theme updates its stroke widths first, because the stroke width read next depends on
        // the grid size.
        theme.updateStrokeWidths(getContext(), gridWidth, gridHeight);
        float strokeWidth = theme.getSelectionPaint().getStrokeWidth();
        cellWidth = (gridWidth - strokeWidth) / gridSize;
        cellHeight = (gridHeight - strokeWidth) / gridSize;
        theme.setTextSizes(cellWidth, cellHeight);
        offsetX = getPaddingLeft() + boardPadding + strokeWidth / 2;
        offsetY = getPaddingTop() + boardPadding + strokeWidth / 2;
    }

    /**
     * Clips to the board, inset by half the selection stroke minus half a pixel, so backgrounds
     * and lines stop under the outer border drawn later.
     */
    private void clipToBoard(Canvas canvas) {
        Paint selPaint = theme.getSelectionPaint();
        float strokeWidth = selPaint.getStrokeWidth();
        float offset = strokeWidth / 2 - 0.5f;
        canvas.clipRect(offset, offset, gridSize * cellWidth - offset, gridSize * cellHeight - offset);
    }

    /**
     * Each cell's colour is built by blending layers onto the base colour in a fixed order: area
     * colour, group colour, digit highlight, marked cell, then any running fade. Later layers show
     * on top, and cells that end up fully transparent are not painted.
     */
    private void drawCellBackgrounds(Canvas canvas) {
        int baseColor = theme.getBaseColor();
        int digitHighlightColor = theme.getDigitHighlightColor();
        int highlightedCellHasCandidateColor = theme.getCandidateHighlightColor();

        boolean areaColors = theme.allowsColoredRegions(puzzle.getStyle());
        // Highlights and marks are off when the puzzle is solved, paused or in preview mode; the
        // digit highlight also needs a marking policy other than NEVER.
        boolean selectionHighlights = !puzzle.isSolved() && !paused && !preview && highlightedDigit != null && theme.getHighlightCurrentDigit() != ValueMarkingPolicy.NEVER;
        boolean selectionMarks = !puzzle.isSolved() && !paused && !preview && markedPosition != null;
        boolean flashes = !paused && !cellFlashes.isEmpty();

        long now = System.currentTimeMillis();
        for (int row = 0; row < gridSize; row++) {
            float y = row * cellHeight;
            for (int col = 0; col < gridSize; col++) {
                float x = col * cellWidth;
                Cell cell = Cell.of(row, col);
                colorStack.setOpaqueRgb(baseColor);
                if (areaColors) {
                    int color = puzzle.getAreaColor(row, col);
                    int palettedColor = theme.pickColor(color, puzzle.getColorCount());
                    colorStack.blendColor(palettedColor);
                }
                if (puzzle.hasGroup(row, col)) {
                    int regionColor = theme.getColor(puzzle.getStyle(), puzzle.getGroupIndex(row, col));
                    colorStack.blendColor(regionColor);
                }
                if (selectionHighlights) {
                    CellState cellValue = puzzle.getCell(row, col);
                    // A cell holding the digit gets the digit colour. With VALUES_AND_PENCIL, an
                    // unfilled cell that has the digit as a candidate gets the candidate colour
                    // instead.
                    if (cellValue.hasValue(highlightedDigit)) {
                        colorStack.blendColor(digitHighlightColor);
                    } else if (theme.getHighlightCurrentDigit() == ValueMarkingPolicy.VALUES_AND_PENCIL && !cellValue.isFilled() && cellValue.hasCandidate(highlightedDigit)) {
                        colorStack.blendColor(highlightedCellHasCandidateColor);
                    }
                }
                if (selectionMarks && markedPosition.row == row && markedPosition.column == col) {
                    int color = puzzle.isGiven(row, col) ? theme.getMarkedGivenCellColor() : theme.getMarkedCellColor();
                    colorStack.blendColor(color);
                }
                if (flashes) {
                    CellFade flash = cellFlashes.get(cell);
                    if (flash != null) {
                        // Finished fades leave the map here, during drawing; the only other
                        // removals are the clears in flashAllCells and setPuzzle.
                        if (flash.isFinished(now)) {
                            cellFlashes.remove(cell);
                        } else {
                            colorStack.blendColor(flash.getCurrentColor(now));
                        }
                    }
                }
                if (!colorStack.isTransparent()) {
                    int colorToDraw = colorStack.toArgb();
                    canvas.save();
                    canvas.translate(x, y);
                    // The canvas is clipped to the cell because drawColor fills the whole clip;
                    // the clip keeps the fill to this cell.
                    canvas.clipRect(0, 0, cellWidth, cellHeight);
                    canvas.drawColor(colorToDraw);
                    canvas.restore();
                }
            }
        }
    }

    /**
     * Replaces any running fades with a sweep that starts at the bottom row. The first cell starts
     * 100 ms from now and each later cell starts 4 ms after the previous one, so on a 9 by 9 grid
     * the last cell starts at 100 + 80 × 4 = 420 ms.
     */
    public void flashAllCells() {
        cellFlashes.clear();
        long now = System.currentTimeMillis();
        int flashColor = theme.getCellFlashColor();
        int staggerTime = 100;
        for (int row = gridSize - 1; row >= 0; row--) {
            for (int col = 0; col < gridSize; col++) {
                Cell cell = Cell.of(row, col);
                cellFlashes.put(cell, new CellFade(now + staggerTime, flashColor));
                staggerTime += 4;
            }
        }
        invalidate();
    }

    /**
     * Starts fades right away for the given cells, replacing any running fade on those cells and
     * leaving the others running.
     */
    public void flashCells(Set<Cell> cells) {
        if (cells.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        int flashColor = theme.getCellFlashColor();
        for (Cell cell : cells) {
            cellFlashes.put(cell, new CellFade(now, flashColor));
        }
        invalidate();
    }

    /**
     * Unpausing invalidates, which restarts the animation loop in onDraw for any fades still
     * pending.
     */
    public void setPaused(boolean paused) {
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        invalidate();
    }

    public void setPreview(boolean preview) {
        if (this.preview == preview) {
            return;
        }
        this.preview = preview;
        invalidate();
    }

    /**
     * Detaches the listener from the previous puzzle so it no longer triggers redraws, then
     * attaches one to the new puzzle. Pending animations are dropped, and a layout pass recomputes
     * the metrics.
     */
    public void setPuzzle(Puzzle puzzle) {
        if (this.puzzle != null) {
            this.puzzle.setListener(null);
        }
        this.puzzle = puzzle;
        gridSize = puzzle == null ? 0 : puzzle.getSize();
        if (this.puzzle != null) {
            this.puzzle.setListener(this::onPuzzleChanged);
        }
        cellFlashes.clear();
        flash = null;
        requestLayout();
        invalidate();
    }

    /**
     * A layout pass is requested because the text sizes and stroke widths come from the theme and
     * are recomputed only while measuring.
     */
    public void setTheme(BoardStyle theme) {
        this.theme = theme;
        invalidate();
        requestLayout();
    }

    /**
     * Draws thick borders wherever adjacent cells belong to different areas. On each horizontal
     * line between row - 1 and row, consecutive columns whose two cells differ are merged into one
     * rounded rectangle. The column that ends a run is known to match, so it is skipped. Vertical
     * lines are handled the same way, with rows.
     */
    private void drawRegionBorders(Canvas canvas) {
        Paint paint = theme.getOutlinePaint();
        float halfWidth = paint.getStrokeWidth() / 2;
        float insetX = alignToHalfPixel(offsetX, halfWidth);
        float insetY = alignToHalfPixel(offsetY, halfWidth);
        RectF rect = new RectF();

        for (int row = 1; row < gridSize; row++) {
            float y = (int) (row * cellHeight) + insetY;
            rect.top = y - halfWidth;
            rect.bottom = y + halfWidth;
            for (int col = 0; col < gridSize; ) {
                int rid = puzzle.getAreaIndex(row, col);
                if (rid != puzzle.getAreaIndex(row - 1, col)) {
                    int colEnd = col + 1;
                    // Extends the run while the cells on either side of the line keep differing.
                    // For example, if columns 2 to 4 differ and column 5 matches, one segment
                    // reaches from column 2 to the left edge of column 5, and scanning resumes at
                    // column 6.
                    while (colEnd < gridSize && puzzle.getAreaIndex(row, colEnd) != puzzle.getAreaIndex(row - 1, colEnd)) {
                        colEnd++;
                    }
                    float x = (int) (col * cellWidth);
                    float x2 = (int) (colEnd * cellWidth);
                    rect.left = x + insetX - halfWidth;
                    rect.right = x2 + insetX + halfWidth;
                    canvas.drawRoundRect(rect, halfWidth, halfWidth, paint);
                    col = colEnd + 1;
                } else {
                    col++;
                }
            }
        }

        for (int col = 1; col < gridSize; col++) {
            float x = (int) (col * cellWidth) + insetX;
            rect.left = x - halfWidth;
            rect.right = x + halfWidth;
            for (int row = 0; row < gridSize; ) {
                int rid = puzzle.getAreaIndex(row, col);
                if (rid != puzzle.getAreaIndex(row, col - 1)) {
                    int rowEnd = row + 1;
                    while (rowEnd < gridSize && puzzle.getAreaIndex(rowEnd, col) != puzzle.getAreaIndex(rowEnd, col - 1)) {
                        rowEnd++;
                    }
                    float y = (int) (row * cellHeight);
                    float y2 = (int) (rowEnd * cellHeight);
                    rect.top = y + insetY - halfWidth;
                    rect.bottom = y2 + insetY + halfWidth;

                    canvas.drawRoundRect(rect, halfWidth, halfWidth, paint);
                    row = rowEnd + 1;
                } else {
                    row++;
                }
            }
        }
    }

    private void drawBoardBorder(Canvas canvas) {
        float canvasWidth = gridSize * cellWidth;
        float canvasHeight = gridSize * cellHeight;
        Paint paint = theme.getSelectionPaint();
        // This draws after canvas.restore in unclipped view coordinates, so the offsets are added
        // here, and the corner radius scales with the board width.
        float radius = cornerRadius * canvasWidth;
        RectF rect = new RectF(offsetX, offsetY, canvasWidth + offsetX, canvasHeight + offsetY);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * Returns the centre of a cell in view coordinates, the reverse of the mapping in
     * getPositionAt.
     */
    public PointF getCellCenter(Cell p) {
        float x = p.column * cellWidth + cellWidth / 2 + offsetX;
        float y = p.row * cellHeight + cellHeight / 2 + offsetY;
        return new PointF(x, y);
    }

    /**
     * Maps a view point to a cell, allowing a margin outside the board of toleranceFactor cells,
     * capped at maxTolerance pixels. Points in that margin clamp to the nearest edge cell. For
     * example, cellWidth 100, factor 0.5 and cap 30 give a 30 px margin, so x = -20 after the
     * offset maps to column 0 while -40 returns null.
     */
    public Cell getPositionAt(float x, float y, float toleranceFactor, float maxTolerance) {
        if (puzzle == null) {
            return null;
        }

        x -= offsetX;
        float extraX = Math.min(maxTolerance, cellWidth * toleranceFactor);
        if (x < -extraX || x >= gridSize * cellWidth + extraX) {
            return null;
        }

        y -= offsetY;
        float extraY = Math.min(maxTolerance, cellHeight * toleranceFactor);
        if (y < -extraY || y >= gridSize * cellHeight + extraY) {
            return null;
        }

        int column = Math.max(0, Math.min(gridSize - 1, (int) (Math.floor(x / cellWidth))));
        int row = Math.max(0, Math.min(gridSize - 1, (int) (Math.floor(y / cellHeight))));
        return Cell.of(row, column);
    }

    /**
     * A per-cell colour fade lasting 450 ms from startTime; the alpha follows the interpolator
     * while the RGB stays fixed.
     */
    private static final class CellFade {
        private final long startTime;
        private final int color;

        CellFade(long startTime, int color) {
            this.startTime = startTime;
            this.color = color;
        }

        int getCurrentColor(long now) {
            float p = (now - startTime) / (float) 450;
            // Outside the 0 to 450 ms window the colour is 0, which is fully transparent; this is
            // also the value for the later cells of a flashAllCells sweep before their start time.
            if (p < 0 || p > 1) {
                return 0;
            }

            float f = FADE_INTERPOLATOR.getInterpolation(p);
            return color & 0xFFFFFF | ((int) (f * (color >>> 24))) << 24;
        }

        boolean isFinished(long now) {
            return now - startTime >= 450;
        }
    }
}
