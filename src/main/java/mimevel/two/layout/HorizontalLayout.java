/*
 * Lays out the non-skipped children in one row, from left to right. measureLayout first measures
 * each child against the full width and adds up the widths, margins and padding. It then closes
 * the gap to the width that resolveSize allows. Extra space goes to weighted children through
 * expandChildren. Missing space is taken first by shrinkChildren, which collapses a child or
 * shrinks it to minSize, and any rest by shrinkByWeight. totalWidth is shared state: measureLayout
 * resets it, every resize helper keeps it in step, and onLayout reads it to place the row, so
 * onLayout relies on a preceding measure pass.
 */
package mimevel.two.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class HorizontalLayout extends WeightedLayout {

    /**
     * Sum of child widths, margins and padding after the last measure. It can stay below the
     * measured width, for example when no child has expandable weight.
     */
    private int totalWidth;

    public HorizontalLayout(Context context) {
        super(context);
    }

    public HorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureLayout(int widthMeasureSpec, int heightMeasureSpec) {
        final int heightSpec = heightMeasureSpec;
        final int widthSpec = widthMeasureSpec;

        totalWidth = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isSkipped(child))
                continue;

            WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // Each child is measured as if it had the whole width to itself, so the sum can go
            // over the available width. The steps below correct that.
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);

            totalWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }

        totalWidth += getPaddingLeft() + getPaddingRight();

        // With an AT_MOST spec of 300 and a sum of 350, resolveSize gives 300 and delta is -50, so
        // 50 must be shrunk. With an EXACTLY spec of 400, delta is +50, which is spread over the
        // weighted children.
        int width = resolveSize(Math.max(totalWidth, getSuggestedMinimumWidth()), widthSpec);
        int delta = width - totalWidth;

        if (delta > 0) {
            expandChildren(heightSpec, delta);
        } else if (delta < 0) {
            // shrinkChildren returns the part it could not take. Only a positive remainder goes on
            // to weight-based shrinking.
            delta = shrinkChildren(heightSpec, -delta);
            if (delta > 0) {
                shrinkByWeight(heightSpec, delta);
            }
        }

        // Height is the tallest non-excluded child plus its vertical margins and the padding.
        final int height = resolveSize(getMaxChildHeight() + getPaddingTop() + getPaddingBottom(), heightSpec);
        setMeasuredDimension(width, height);

        // measure remaining match_parent views again
        remeasureMatchParentHeight(widthSpec);
    }

    private void expandChildren(int heightMeasureSpec, int delta) {
        float weightTotal = getTotalExpandableWeight();
        // With no expandable weight, the extra space is left unused.
        if (weightTotal == 0)
            return;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isSkipped(child))
                continue;

            WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            if (lp.weight <= 0)
                continue;

            // Each child takes its share of the space still left, divided by the weight still
            // left, so rounding leftovers pass to later children. For example, 10px over weights
            // 1, 1 and 1 gives 3, then 3, then 4.
            int childDelta = (int) (delta * lp.weight / weightTotal);
            weightTotal -= lp.weight;
            delta -= childDelta;

            if (childDelta > 0) {
                resizeChild(heightMeasureSpec, child, lp, childDelta);
                totalWidth += childDelta;
            }
        }
    }

    // collapses children once the missing space reaches their threshold, otherwise shrinks them to their minimum size
    private int shrinkChildren(int heightMeasureSpec, int delta) {
        // Children are handled in the order getShrinkableChildren returns them, until the shortage
        // reaches zero. For example, with a shortage of 30, a child 100 wide with minSize 80 and
        // no threshold gives up 20, which leaves 10 for the next child.
        for (View child : getShrinkableChildren()) {
            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // Collapsing is skipped in edit mode. A negative threshold turns it off for that
            // child.
            if (!isInEditMode() && lp.collapseThreshold >= 0 && delta >= lp.collapseThreshold) {
                collapse(child, lp.collapsedSize);

                final int childDelta = child.getMeasuredWidth() - lp.collapsedSize;
                delta -= childDelta;
                totalWidth -= childDelta;
            } else if (lp.minSize >= 0) {
                final int childDelta = child.getMeasuredWidth() - lp.minSize;
                if (childDelta > 0) {
                    final int shrinkBy = Math.min(childDelta, delta);
                    delta -= shrinkBy;
                    if (shrinkBy > 0) {
                        resizeChild(heightMeasureSpec, child, lp, -shrinkBy);
                        totalWidth -= shrinkBy;
                    }
                }
            }
            if (delta == 0) {
                return 0;
            }
        }
        return delta;
    }

    private void shrinkByWeight(int heightMeasureSpec, int delta) {
        float weightTotal = getTotalShrinkableWeight();
        if (weightTotal == 0)
            return;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (isExcluded(child))
                continue;

            if (hasZeroSize(child))
                continue;

            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            if (lp.weight <= 0)
                continue;

            // Shares use the same running remainder as expansion. Each share is capped at the
            // child's current width, so the width given to resizeChild never goes below zero.
            int childDelta = (int) (delta * lp.weight / weightTotal);
            childDelta = Math.min(childDelta, child.getMeasuredWidth());
            weightTotal -= lp.weight;
            delta -= childDelta;

            if (childDelta > 0) {
                resizeChild(heightMeasureSpec, child, lp, -childDelta);
                totalWidth -= childDelta;
            }
        }
    }

    @Override
    protected boolean hasZeroSize(View view) {
        return view.getMeasuredWidth() == 0;
    }

    private void resizeChild(int heightMeasureSpec, View child, WeightedLayoutParams lp, int delta) {
        // The height follows the child's own params within the parent height spec. The width is
        // forced to exactly the current width plus delta, where a negative delta shrinks it.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                + lp.topMargin + lp.bottomMargin, lp.height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + delta, MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    private int getMaxChildHeight() {
        int maxHeight = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isExcluded(child))
                continue;

            WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();

            int height = child.getMeasuredHeight() + lp.topMargin;
            height = height + lp.bottomMargin;

            maxHeight = Math.max(maxHeight, height);
        }

        return maxHeight;
    }

    private void remeasureMatchParentHeight(int widthMeasureSpec) {
        final int height = getMeasuredHeight();
        final int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (isExcluded(child))
                continue;

            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();

            if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // lp.width is swapped for the measured width only for this call. This keeps the
                // width from the expand and shrink steps while match_parent makes the height the
                // exact parent height. The declared value is put back afterwards so later passes
                // start from it.
                int oldWidth = lp.width;
                lp.width = child.getMeasuredWidth();
                measureChildWithMargins(child, widthMeasureSpec, 0, heightSpec, 0);
                lp.width = oldWidth;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int left = getPaddingLeft();

        int bottom = getBottom() - getTop();
        bottom -= getPaddingBottom();

        int height = getBottom() - getTop() - top - getPaddingBottom();

        // Gravity moves the start of the row. For example, a 400-wide layout with totalWidth 300
        // and centre gravity starts 50 further right. Any other gravity keeps the left padding.
        switch (layoutGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
        case Gravity.CENTER_HORIZONTAL:
            left += (getRight() - getLeft() - totalWidth) / 2;
            break;
        case Gravity.RIGHT:
            left = getRight() - getLeft() + getPaddingLeft() - totalWidth;
            break;
        }

        int childTop = top;
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (isSkipped(child))
                continue;

            // A collapsed child gets an empty frame but still moves the position on by its
            // collapsed size.
            if (isCollapsed(child)) {
                final int collapsedSize = getCollapsedSize(child);
                layoutChild(child, 0, 0, 0, 0);
                left += collapsedSize;
                continue;
            }

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // A negative child gravity falls back to the layout's vertical gravity. If no case
            // below matches, childTop keeps its previous value, which starts as the top padding.
            int gravity = lp.gravity < 0 ? (layoutGravity & Gravity.VERTICAL_GRAVITY_MASK) : lp.gravity;

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.CENTER_VERTICAL:
                // For example, an inner height of 100, a child of 40, a top padding of 10 and no
                // margins give (100-40)/2+10 = 40.
                childTop = (height - childHeight) / 2 + top + lp.topMargin - lp.bottomMargin;
                break;
            case Gravity.TOP:
                childTop = top + lp.topMargin;
                break;
            case Gravity.BOTTOM:
                childTop = bottom - childHeight - lp.bottomMargin;
                break;
            }

            left += lp.leftMargin;
            layoutChild(child, left, childTop, childWidth, childHeight);
            left += childWidth;
            left += lp.rightMargin;
        }
    }
}
