/*
 * Lays out keypad buttons in a grid of 3, 5 or 7 columns, with per-column and per-row gaps and a
 * cell shape kept between per-grid ratio limits. onMeasure splits the available space into capped
 * column widths and row heights, clamps their ratio, measures every child exactly and records the
 * leftover space. onLayout places the children row by row from those arrays and the gravity, so it
 * needs onMeasure to have run first. The constructor maps each Key to a drawable from the style,
 * and createButton builds buttons from that map.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mimevel.two.full.R;
import com.mimevel.util.DisplayUtil;

import java.util.HashMap;

public class Keypad extends ViewGroup {

    public enum Key {
        ONE,
        TWO,
        THREE,
        FOUR,
        FIVE,
        SIX,
        SEVEN,
        EIGHT,
        NINE,
        CHECK,
        INVERT,
        PAUSE,
        PENCIL,
        CLEAR,
        REDO,
        UNDO
    }

    /**
     * 5 columns unless the device is in landscape, where it is 3; setColumns can change it later.
     */
    private int columns;

    /**
     * gravity positions the grid inside leftover space. maxWidth and maxHeight cap a single column
     * and row, by default 100dp and 80dp.
     */
    private final int gravity;
    private final int maxWidth;
    private final int maxHeight;

    private float minRatio;
    private float maxRatio;

    /**
     * Space left over in onMeasure, distributed by gravity in onLayout.
     */
    private int spareWidth;
    private int spareHeight;
    /**
     * Sizes computed in onMeasure, one per column and row. The gap arrays hold the space after
     * each column or row, with a last entry of zero.
     */
    private int[] columnWidths;
    private int[] rowHeights;
    private int[] horizontalGaps;
    private int[] verticalGaps;

    private final HashMap<Key, Integer> buttonResIds = new HashMap<>();

    public Keypad(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.keypadStyle);
    }

    public Keypad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Keypad, defStyle, 0);

        gravity = a.getInt(0, Gravity.CENTER);
        maxWidth = a.getDimensionPixelSize(17, DisplayUtil.dpToPxRounded(context, 100f));
        maxHeight = a.getDimensionPixelSize(18, DisplayUtil.dpToPxRounded(context, 80f));

        Key[] keys = Key.values();

        // Every one of the sixteen keys gets a drawable from its style attribute, and a missing
        // one throws, so createButton always finds a resource id to unbox.
        loadButton(a, 8, keys[0]);
        loadButton(a, 15, keys[1]);
        loadButton(a, 14, keys[2]);
        loadButton(a, 5, keys[3]);
        loadButton(a, 4, keys[4]);
        loadButton(a, 13, keys[5]);
        loadButton(a, 12, keys[6]);
        loadButton(a, 3, keys[7]);
        loadButton(a, 7, keys[8]);
        loadButton(a, 1, keys[9]);
        loadButton(a, 6, keys[10]);
        loadButton(a, 9, keys[11]);
        loadButton(a, 10, keys[12]);
        loadButton(a, 2, keys[13]);
        loadButton(a, 11, keys[14]);
        loadButton(a, 16, keys[15]);

        a.recycle();

        columns = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;
        updateGaps();
        updateRatios();

        // In the layout editor preview, fifteen sample buttons fill three rows of five or five
        // rows of three.
        if (isInEditMode()) {
            addView(createButton(Key.UNDO));
            addView(createButton(Key.ONE));
            addView(createButton(Key.TWO));
            addView(createButton(Key.THREE));
            addView(createButton(Key.PENCIL));
            addView(createButton(Key.REDO));
            addView(createButton(Key.FOUR));
            addView(createButton(Key.FIVE));
            addView(createButton(Key.SIX));
            addView(createButton(Key.CLEAR));
            addView(createButton(Key.CHECK));
            addView(createButton(Key.SEVEN));
            addView(createButton(Key.EIGHT));
            addView(createButton(Key.NINE));
            addView(createButton(Key.PAUSE));
        }
    }

    private void updateRatios() {
        // Allowed width-to-height ratio of a cell: for 3 or 5 columns from 1.1 to 2; for 7 columns
        // cells may also be slightly taller than wide (0.9). Any other count throws.
        switch (columns) {
            case 3:
            case 5:
                minRatio = 1.1f;
                maxRatio = 2f;
                break;
            case 7:
                minRatio = 0.9f;
                maxRatio = 2f;
                break;
            default:
                throw new IllegalStateException("Unsupported number of columns: " + columns);
        }
    }

    private void updateGaps() {
        Context context = getContext();
        int gap3 = DisplayUtil.dpToPxRounded(context, 3f);
        int gap4 = DisplayUtil.dpToPxRounded(context, 4f);
        int gap8 = DisplayUtil.dpToPxRounded(context, 8f);

        // With 3 and 5 columns, the vertical arrays match the 5 and 3 rows that fifteen buttons
        // fill. Three columns get a wider 8dp gap after the second row; five columns get wider
        // gaps after the first and fourth column, setting the outer columns apart from the middle
        // three.
        switch (columns) {
            case 3:
                horizontalGaps = new int[]{gap4, gap4, 0};
                verticalGaps = new int[]{gap3, gap3, gap8, gap3, 0};
                break;

            case 5:
                horizontalGaps = new int[]{gap8, gap4, gap4, gap8, 0};
                verticalGaps = new int[]{gap3, gap3, 0};
                break;

            case 7:
                horizontalGaps = new int[]{gap3, gap3, gap3, gap3, gap3, gap3, 0};
                verticalGaps = new int[]{gap3, 0};
                break;

            default:
                throw new IllegalStateException("Unsupported number of columns: " + columns);
        }
    }

    private int getStartLeftOffset() {
        int left = getPaddingLeft();
        // Extra offset applies only when there is positive spare: right gravity adds all of it,
        // centered adds half, anything else none. E.g. spare 41 centered gives 20, and the default
        // Gravity.CENTER counts as centered.
        if (spareWidth > 0) {
            int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int extraOffset = spareWidth;
            switch (horizontalGravity) {
                case Gravity.RIGHT:
                    break;
                case Gravity.CENTER_HORIZONTAL:
                    extraOffset /= 2;
                    break;
                default:
                    extraOffset = 0;
            }
            left += extraOffset;
        }

        return left;
    }

    private int getStartTopOffset() {
        int top = getPaddingTop();
        // Same rule vertically: bottom adds all spare height, centered half, others none.
        if (spareHeight > 0) {
            int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            int extraOffset = spareHeight;
            switch (verticalGravity) {
                case Gravity.BOTTOM:
                    break;
                case Gravity.CENTER_VERTICAL:
                    extraOffset /= 2;
                    break;
                default:
                    extraOffset = 0;
            }
            top += extraOffset;
        }

        return top;
    }

    private void loadButton(TypedArray a, int index, Key keyId) {
        // Throws IllegalStateException when the attribute has no resource.
        int resId = a.getResourceId(index, 0);
        if (resId == 0) {
            throw new IllegalStateException();
        }

        buttonResIds.put(keyId, resId);
    }

    public KeypadButton createButton(Key key) {
        KeypadButton button = new KeypadButton(getContext());
        button.setImageResource(buttonResIds.get(key));
        return button;
    }

    @Override
    public KeypadButton getChildAt(int index) {
        // Every child must be a KeypadButton, or this cast throws.
        return (KeypadButton) super.getChildAt(index);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children's layout params are never used for sizing: onMeasure always gives each child
        // its exact cell size.
        return new LayoutParams(0, 0);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams attrs) {
        return new LayoutParams(0, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, 0);
    }

    private void layoutChild(View v, int left, int top, int width, int height) {
        v.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int startX = getStartLeftOffset();
        int y = getStartTopOffset();
        int x = startX;

        int childCount = getChildCount();
        // Ceiling division: 15 children in 5 columns give 3 rows, and 16 give 4.
        int rows = (childCount + columns - 1) / columns;
        int i = 0;
        for (int row = 0; row < rows; row++) {
            // x advances by the column width plus its gap. After the last column, y moves down by
            // the row height plus its gap and x returns to the start.
            for (int col = 0; col < columns; col++, i++) {
                KeypadButton child = getChildAt(i);
                int w = columnWidths[col];
                int h = rowHeights[row];
                layoutChild(child, x, y, w, h);

                x += w + horizontalGaps[col];

                if (col == columns - 1) {
                    y += h + verticalGaps[row];
                    x = startX;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Space for the cells is the spec size minus padding and all gaps.
        int horizontalSpace = getPaddingLeft() + getPaddingRight() + sum(horizontalGaps);
        int childrenWidth = MeasureSpec.getSize(widthMeasureSpec) - horizontalSpace;

        int verticalSpace = getPaddingTop() + getPaddingBottom() + sum(verticalGaps);
        int childrenHeight = MeasureSpec.getSize(heightMeasureSpec) - verticalSpace;

        int childCount = getChildCount();
        int rows = (childCount + columns - 1) / columns;

        columnWidths = distributeWidths(columns, childrenWidth);
        rowHeights = distributeHeights(rows, childrenHeight);

        // May shrink every width or every height, so the content can end up smaller than the
        // available space.
        clampRatio(columnWidths, rowHeights);

        int i = 0;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++, i++) {
                ImageButton child = getChildAt(i);
                int w = columnWidths[col];
                int h = rowHeights[row];
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }

        // The measured size is the content size resolved against the spec, and any difference
        // becomes spare for gravity. E.g. an EXACTLY spec of 500 with content of 460 leaves 40
        // spare.
        int wsum = sum(columnWidths) + horizontalSpace;
        int w = resolveSize(wsum, widthMeasureSpec);
        spareWidth = w - wsum;

        int hsum = sum(rowHeights) + verticalSpace;
        int h = resolveSize(hsum, heightMeasureSpec);
        spareHeight = h - hsum;

        setMeasuredDimension(w, h);
    }

    private int sum(int[] values) {
        int result = 0;
        for (int value : values) {
            result += value;
        }

        return result;
    }

    /**
     * Spreads the width evenly with remainders going to later columns, each capped at maxWidth.
     * E.g. 302 over 3 columns with a cap of 200 gives 100, 101, 101; with a cap of 90 it gives 90
     * each and leaves 32 unused.
     */
    private int[] distributeWidths(int columns, int width) {
        int[] result = new int[columns];
        for (int i = 0; i < columns; i++) {
            int allocated = Math.min(maxWidth, width / (columns - i));
            width -= allocated;
            result[i] = allocated;
        }

        return result;
    }

    /**
     * Same rule for rows, capped at maxHeight.
     */
    private int[] distributeHeights(int rows, int height) {
        int[] result = new int[rows];
        for (int i = 0; i < rows; i++) {
            int allocated = Math.min(maxHeight, height / (rows - i));
            height -= allocated;
            result[i] = allocated;
        }

        return result;
    }

    /**
     * Judges the ratio from the first column and row, then fixes it by shrinking the other
     * dimension uniformly. E.g. width 100 and height 120 with a minimum of 1.1 sets all heights to
     * 90. Width 250 and height 100 with a maximum of 2 sets all widths to 200.
     */
    private void clampRatio(int[] widths, int[] heights) {
        float ratio = (float) widths[0] / heights[0];
        if (ratio < minRatio) {
            int height = (int) (widths[0] / minRatio);
            for (int i = 0; i < heights.length; i++) {
                heights[i] = height;
            }
        } else if (ratio > maxRatio) {
            int width = (int) (heights[0] * maxRatio);
            for (int i = 0; i < widths.length; i++) {
                widths[i] = width;
            }
        }
    }

    /**
     * Rebuilds the gaps and ratio limits before the next layout pass; values other than 3, 5 or 7
     * throw IllegalStateException.
     */
    public void setColumns(int columns) {
        if (this.columns == columns) {
            return;
        }

        this.columns = columns;
        updateGaps();
        updateRatios();
        requestLayout();
    }
}
