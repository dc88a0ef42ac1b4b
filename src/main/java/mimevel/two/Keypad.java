/*
 * Lays its child key views out as a grid with a fixed number of columns and per-column and per-row
 * gap tables. The constructor reads cell size limits and one drawable id per KeypadKey from styled
 * attributes. It picks 5 columns unless the device is in landscape, where it uses 3, and builds
 * the gap and ratio tables for that count; setColumns rebuilds them later. onMeasure splits the
 * offered space into column widths and row heights, clamps their aspect ratio and stores both
 * arrays, which onLayout then reads, so layout depends on a prior measure pass. Children fill the
 * grid in add order, row by row.
 */
package mimevel.two;

import app.resources.attrs.styleable.Styleables;

import mimevel.two.util.AppConfig;
import mimevel.two.util.DensityUtil;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.mimevel.two.full.R;

import java.util.HashMap;

public class Keypad extends ViewGroup {

    /**
     * Maps each KeypadKey to the drawable id bound in the constructor and is read by createKey.
     * The map is raw, so values come back as Object and are cast to Integer.
     */
    private final HashMap resourceIds = new HashMap();
    private int columns;
    /**
     * Entry c is the space placed after column c, and entry r the space after row r. Each last
     * entry is 0, so no gap trails the final column or row.
     */
    private int[] columnGaps;
    private int[] rowGaps;

    /**
     * Written by onMeasure and read by onLayout, so they hold the sizes from the most recent
     * measure.
     */
    private int[] columnWidths;
    private int[] rowHeights;
    /**
     * Bounds for width divided by height of a cell, enforced by clampRatio and set by updateRatios
     * for the current column count.
     */
    private float minRatio;
    private float maxRatio;

    /**
     * Caps on a single cell, taken from attributes with defaults of 100dp wide and 80dp tall.
     */
    private final int maxCellWidth;
    private final int maxCellHeight;

    public Keypad(final Context context) {
        this(context, null);
    }

    public Keypad(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.keypadStyle);
    }

    public Keypad(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs);

        // Index 0 and 1 are the cell size caps and 2 to 17 the key drawables, in the order of the
        // Styleables.Keypad array.
        final TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Keypad, defStyle, 0);
        maxCellWidth = a.getDimensionPixelSize(0, DensityUtil.dpToPx(100));
        maxCellHeight = a.getDimensionPixelSize(1, DensityUtil.dpToPx(80));

        // Each binding throws if its attribute has no resource, so the style must supply all
        // sixteen key drawables.
        bindResourceId(a, 2, KeypadKey.ONE);
        bindResourceId(a, 3, KeypadKey.TWO);
        bindResourceId(a, 4, KeypadKey.THREE);
        bindResourceId(a, 5, KeypadKey.FOUR);
        bindResourceId(a, 6, KeypadKey.FIVE);
        bindResourceId(a, 7, KeypadKey.SIX);
        bindResourceId(a, 8, KeypadKey.SEVEN);
        bindResourceId(a, 9, KeypadKey.EIGHT);
        bindResourceId(a, 10, KeypadKey.NINE);
        bindResourceId(a, 11, KeypadKey.CHECK);
        bindResourceId(a, 12, KeypadKey.INVERT);
        bindResourceId(a, 13, KeypadKey.PAUSE);
        bindResourceId(a, 14, KeypadKey.PENCIL);
        bindResourceId(a, 15, KeypadKey.CLEAR);
        bindResourceId(a, 16, KeypadKey.REDO);
        bindResourceId(a, 17, KeypadKey.UNDO);
        // All reads finish before recycle, because the TypedArray must not be used once it is
        // recycled.
        a.recycle();

        // Any orientation other than landscape, including an undefined one, is treated as
        // portrait.
        boolean isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        columns = isPortrait ? 5 : 3;

        // Both calls read columns, so they must run after it is set. Each throws for a count they
        // do not support.
        updateGaps();
        updateRatios();

        // Only in the layout editor preview, the grid is filled with 15 sample keys in five-column
        // order, giving three rows of five.
        if (isInEditMode()) {
            AppConfig.init(context);
            addView(createKey(KeypadKey.UNDO));
            addView(createKey(KeypadKey.ONE));
            addView(createKey(KeypadKey.TWO));
            addView(createKey(KeypadKey.THREE));
            addView(createKey(KeypadKey.PENCIL));
            addView(createKey(KeypadKey.REDO));
            addView(createKey(KeypadKey.FOUR));
            addView(createKey(KeypadKey.FIVE));
            addView(createKey(KeypadKey.SIX));
            addView(createKey(KeypadKey.CLEAR));
            addView(createKey(KeypadKey.CHECK));
            addView(createKey(KeypadKey.SEVEN));
            addView(createKey(KeypadKey.EIGHT));
            addView(createKey(KeypadKey.NINE));
            addView(createKey(KeypadKey.PAUSE));
        }
    }

    private void bindResourceId(final TypedArray a, final int index, final KeypadKey keypadKey) {
        // getResourceId returns the given default of 0 when the attribute is absent, which is how
        // a missing drawable is detected.
        final int resourceId = a.getResourceId(index, 0);
        if (resourceId == 0) {
            throw new IllegalStateException();
        }
        this.resourceIds.put(keypadKey, resourceId);
    }

    /**
     * Builds a fresh key view for each call. A key that was never bound gets null from the map,
     * and the unboxing cast then throws.
     */
    public KeyImageView createKey(final KeypadKey key) {
        KeyImageView result = new KeyImageView(getContext());
        result.setImageResource((Integer) resourceIds.get(key));
        return result;
    }

    /**
     * Does nothing when the count is unchanged. Otherwise it rebuilds both tables and requests a
     * new measure and layout, since the stored sizes no longer match.
     */
    public void setColumns(final int columns) {
        if (this.columns != columns) {
            this.columns = columns;
            updateGaps();
            updateRatios();
            requestLayout();
        }
    }

    /**
     * With 3 columns there are five row gaps, the third one 8dp wide. With 5 columns the wider 8dp
     * gaps come after the first and fourth columns. onLayout reads rowGaps at the end of each
     * complete row, so the complete rows must not outnumber its entries.
     */
    private void updateGaps() {
        final int gap3 = DensityUtil.dpToPx(3);
        final int gap4 = DensityUtil.dpToPx(4);
        final int gap8 = DensityUtil.dpToPx(8);

        switch (columns) {
            case 3:
                columnGaps = new int[] {
                        gap4, gap4, 0 };
                rowGaps = new int[] {
                        gap3, gap3, gap8, gap3, 0 };
                break;
            case 5:
                columnGaps = new int[] {
                        gap8, gap4, gap4, gap8, 0 };
                rowGaps = new int[] {
                        gap3, gap3, 0 };
                break;
            case 7:
                columnGaps = new int[] {
                        gap3, gap3, gap3, gap3, gap3, gap3, 0 };
                rowGaps = new int[] {
                        gap3, 0 };
                break;
            default:
                throw new IllegalStateException("Unsupported number of columns: " + columns);
        }
    }

    /**
     * Seven columns allow a narrower cell (0.9) than three or five (1.1). Every supported count
     * caps the width-to-height ratio at 2.0.
     */
    private void updateRatios() {
        switch (columns) {
            case 7:
                minRatio = 0.9f;
                maxRatio = 2.0f;
                break;
            case 5:
            case 3:
                minRatio = 1.1f;
                maxRatio = 2.0f;
                break;
            default:
                throw new IllegalStateException("Unsupported number of columns: " + columns);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Horizontal space taken by gaps and padding. For example, 5 columns use 8+4+4+8+0 = 24dp
        // of gaps, and what remains of the spec size is shared among the cells.
        final int columnWidthSum = sum(columnGaps) + getPaddingLeft() + getPaddingRight();
        final int w = MeasureSpec.getSize(widthMeasureSpec) - columnWidthSum;

        final int rowHeightSum = sum(rowGaps) + getPaddingTop() + getPaddingBottom();
        final int h = MeasureSpec.getSize(heightMeasureSpec) - rowHeightSum;

        final int count = getChildCount();
        // Ceiling division: 15 children in 5 columns make 3 rows, and 16 children make 4.
        final int rows = (count + columns - 1) / columns;

        // Only the size of each spec is used, whatever its mode.
        columnWidths = distributeWidths(columns, w);
        rowHeights = distributeHeights(rows, h);
        // Clamping happens before any child is measured, so every child is measured with the final
        // sizes.
        clampRatio(columnWidths, rowHeights);

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Child i sits in column i % columns and row i / columns, the same mapping onLayout
            // uses.
            final int width = columnWidths[i % columns];
            final int height = rowHeights[i / columns];

            child.measure(
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        // The result can be smaller than the offered space when the caps or the ratio clamp shrink
        // the cells; resolveSize then fits it to the spec.
        int measuredWidth = columnWidthSum + sum(columnWidths);
        int measuredHeight = rowHeightSum + sum(rowHeights);
        setMeasuredDimension(
                resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec));
    }

    /**
     * Gives each slot an even share of what remains, capped at maxCellWidth, so rounding leftovers
     * move to later slots. For example, 100 px over 3 slots gives 33, 33 (67/2), 34. With a 30 px
     * cap it gives 30, 30, 30 and leaves 10 px unused.
     */
    private int[] distributeWidths(final int itemCount, final int totalSize) {
        final int[] result = new int[itemCount];

        int remaining = totalSize;
        for (int i = 0; i < itemCount; i++) {
            final int allocated = Math.min(maxCellWidth, remaining / (itemCount - i));
            remaining -= allocated;
            result[i] = allocated;
        }

        return result;
    }

    /**
     * Same scheme as distributeWidths, capped by maxCellHeight instead.
     */
    private int[] distributeHeights(final int itemCount, final int totalSize) {
        final int[] result = new int[itemCount];

        int remaining = totalSize;
        for (int i = 0; i < itemCount; i++) {
            final int allocated = Math.min(maxCellHeight, remaining / (itemCount - i));
            remaining -= allocated;
            result[i] = allocated;
        }

        return result;
    }

    /**
     * Modifies both arrays in place and judges only the first cell. If w[0]=120 and h[0]=150, the
     * ratio 0.8 is below 1.1, so every height becomes (int)(120/1.1)=109. If w[0]=200 and h[0]=80,
     * the ratio 2.5 is above 2.0, so every width becomes 160.
     */
    private void clampRatio(final int[] w, final int[] h) {
        // we're clamping the ratio using the first width and height values

        float ratio = (float) w[0] / h[0];

        if (ratio < minRatio) {
            int newHeight = (int) (w[0] / minRatio);
            for (int i = 0; i < h.length; i++) {
                h[i] = newHeight;
            }
        } else if (ratio > maxRatio) {
            int newWidth = (int) (h[0] * maxRatio);
            for (int i = 0; i < w.length; i++) {
                w[i] = newWidth;
            }
        }
    }

    private int sum(final int[] values) {
        int result = 0;
        for (final int value : values) {
            result += value;
        }
        return result;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Positions come from the stored sizes and the view's own padding; the l, t, r, b bounds
        // are not used.
        final int left = getPaddingLeft();

        int xpos = left;
        int ypos = getPaddingTop();

        final int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            final int col = i % columns;
            final int row = i / columns;

            final int width = columnWidths[col];
            final int height = rowHeights[row];

            layoutChild(child, xpos, ypos, width, height);
            // Moves right by this cell plus the gap that follows its column.
            xpos += width + columnGaps[col];

            // After the last column of a row, wraps back to the left edge and moves down by the
            // row height plus that row's gap.
            if (((i + 1) % columns) == 0) {
                xpos = left;
                ypos += height + rowGaps[row];
            }
        }
    }

    private void layoutChild(final View child, final int x, final int y, final int width, final int height) {
        child.layout(x, y, x + width, y + height);
    }

    /**
     * Every child gets 0x0 params, whatever the XML or the passed params say, because cell sizes
     * come entirely from onMeasure.
     */
    @Override
    public LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new LayoutParams(0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(final android.view.ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(0, 0);
    }
}
