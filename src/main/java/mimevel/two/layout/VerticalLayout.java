/*
 * Lays out the non-skipped children in one column, from top to bottom. measureLayout first
 * measures each child against the full height and adds up the heights, margins and padding. It
 * then closes the gap to the height that resolveSize allows. Extra space goes to weighted children
 * through expandChildren. Missing space is taken first by shrinkChildren, which collapses a child
 * or shrinks it to minSize, and any rest by shrinkByWeight. totalHeight is shared state:
 * measureLayout resets it, every resize helper keeps it in step, and onLayout reads it to place
 * the column, so onLayout relies on a preceding measure pass.
 */
package mimevel.two.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class VerticalLayout extends WeightedLayout {

    /**
     * Sum of child heights, margins and padding after the last measure. It can stay below the
     * measured height, for example when no child has expandable weight.
     */
    private int totalHeight;

    public VerticalLayout(Context context) {
        super(context);
    }

    public VerticalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void measureLayout(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSpec = widthMeasureSpec;
        final int heightSpec = heightMeasureSpec;

        totalHeight = 0;

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isSkipped(child))
                continue;

            WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // Each child is measured as if it had the whole height to itself, so the sum can go
            // over the available height. The steps below correct that.
            measureChildWithMargins(child, widthSpec, 0, heightSpec, 0);

            totalHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        totalHeight += getPaddingTop() + getPaddingBottom();

        // With an AT_MOST spec of 500 and a sum of 560, resolveSize gives 500 and delta is -60, so
        // 60 must be shrunk. With an UNSPECIFIED spec, the sum itself is used and nothing changes.
        int height = resolveSize(Math.max(totalHeight, getSuggestedMinimumHeight()), heightSpec);
        int delta = height - totalHeight;

        if (delta > 0) {
            expandChildren(widthSpec, delta);
        } else if (delta < 0) {
            // shrinkChildren returns the part it could not take. Only a positive remainder goes on
            // to weight-based shrinking.
            delta = shrinkChildren(widthSpec, -delta);
            if (delta > 0) {
                shrinkByWeight(widthSpec, delta);
            }
        }

        // Width is the widest non-excluded child plus its horizontal margins and the padding.
        final int width = resolveSize(getMaxChildWidth() + getPaddingLeft() + getPaddingRight(), widthSpec);
        setMeasuredDimension(width, height);

        // measure remaining match_parent views again
        remeasureMatchParentWidth(heightSpec);
    }

    private void expandChildren(int widthMeasureSpec, int delta) {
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

            // Each share is the space still left times the weight, divided by the weight still
            // left, so truncation leftovers pass on. For example, 7px over weights 2 and 1 gives
            // 4, then 3.
            int childDelta = (int) (delta * lp.weight / weightTotal);
            weightTotal -= lp.weight;
            delta -= childDelta;

            if (childDelta > 0) {
                resizeChild(widthMeasureSpec, child, lp, childDelta);
                totalHeight += childDelta;
            }
        }
    }

    // collapses children once the missing space reaches their threshold, otherwise shrinks them to their minimum size
    private int shrinkChildren(int widthMeasureSpec, int delta) {
        // Children are handled in the order getShrinkableChildren returns them, until the shortage
        // reaches zero. For example, with a shortage of 40, a child 120 tall with minSize 100
        // gives up 20, which leaves 20 for the next child.
        for (View child : getShrinkableChildren()) {
            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // Collapsing is skipped in edit mode. A negative threshold turns it off for that
            // child.
            if (!isInEditMode() && lp.collapseThreshold >= 0 && delta >= lp.collapseThreshold) {
                collapse(child, lp.collapsedSize);

                final int childDelta = child.getMeasuredHeight() - lp.collapsedSize;
                delta -= childDelta;
                totalHeight -= childDelta;
            } else if (lp.minSize >= 0) {
                final int childDelta = child.getMeasuredHeight() - lp.minSize;
                if (childDelta > 0) {
                    final int shrinkBy = Math.min(childDelta, delta);
                    delta -= shrinkBy;
                    if (shrinkBy > 0) {
                        resizeChild(widthMeasureSpec, child, lp, -shrinkBy);
                        totalHeight -= shrinkBy;
                    }
                }
            }
            if (delta == 0) {
                return 0;
            }
        }
        return delta;
    }

    private void shrinkByWeight(int widthMeasureSpec, int delta) {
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

            // Each share is capped at the child's current height, so the height given to
            // resizeChild never goes below zero.
            int childDelta = (int) (delta * lp.weight / weightTotal);
            childDelta = Math.min(childDelta, child.getMeasuredHeight());
            weightTotal -= lp.weight;
            delta -= childDelta;

            if (childDelta > 0) {
                resizeChild(widthMeasureSpec, child, lp, -childDelta);
                totalHeight -= childDelta;
            }
        }
    }

    @Override
    protected boolean hasZeroSize(View view) {
        return view.getMeasuredHeight() == 0;
    }

    private void resizeChild(int widthMeasureSpec, View child, WeightedLayoutParams lp, int delta) {
        // The width follows the child's own params within the parent width spec. The height is
        // forced to exactly the current height plus delta, where a negative delta shrinks it.
        int childWidthSpec = getChildMeasureSpec(widthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight() + delta, MeasureSpec.EXACTLY);
        child.measure(childWidthSpec, childHeightSpec);
    }

    private int getMaxChildWidth() {
        int maxWidth = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (isExcluded(child))
                continue;

            WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();

            int width = child.getMeasuredWidth() + lp.leftMargin;
            width = width + lp.rightMargin;

            maxWidth = Math.max(maxWidth, width);
        }

        return maxWidth;
    }

    private void remeasureMatchParentWidth(int heightMeasureSpec) {
        final int width = getMeasuredWidth();
        final int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);

            if (isExcluded(child))
                continue;

            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();

            if (lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                // lp.height is swapped for the measured height only for this call. This keeps the
                // height from the expand and shrink steps while match_parent makes the width the
                // exact parent width. The declared value is then restored.
                int oldHeight = lp.height;
                lp.height = child.getMeasuredHeight();
                measureChildWithMargins(child, widthSpec, 0, heightMeasureSpec, 0);
                lp.height = oldHeight;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();

        int right = getRight() - getLeft();
        right -= getPaddingRight();

        int width = getRight() - getLeft() - left - getPaddingRight();

        // For example, a 600-tall layout with totalHeight 500 and centre gravity starts 50 lower.
        // Any other gravity keeps the top padding.
        switch (layoutGravity & Gravity.VERTICAL_GRAVITY_MASK) {
        case Gravity.CENTER_VERTICAL:
            top += (getBottom() - getTop() - totalHeight) / 2;
            break;
        case Gravity.BOTTOM:
            top = getBottom() - getTop() + getPaddingTop() - totalHeight;
            break;
        }

        int childLeft = left;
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
                top += collapsedSize;
                continue;
            }

            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();

            final WeightedLayoutParams lp = (WeightedLayoutParams) child.getLayoutParams();
            // A negative child gravity falls back to the layout's horizontal gravity. If no case
            // below matches, childLeft keeps its previous value.
            int gravity = lp.gravity < 0 ? (layoutGravity & Gravity.HORIZONTAL_GRAVITY_MASK) : lp.gravity;

            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.CENTER_HORIZONTAL:
                // For example, an inner width of 200, a child of 80, a left padding of 8 and no
                // margins give (200-80)/2+8 = 68.
                childLeft = (width - childWidth) / 2 + left + lp.leftMargin - lp.rightMargin;
                break;
            case Gravity.LEFT:
                childLeft = left + lp.leftMargin;
                break;
            case Gravity.RIGHT:
                childLeft = right - childWidth - lp.rightMargin;
                break;
            }

            top += lp.topMargin;
            layoutChild(child, childLeft, top, childWidth, childHeight);
            top += childHeight;
            top += lp.bottomMargin;
        }
    }
}
