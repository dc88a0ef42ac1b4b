/*
 * Stacks its children and sizes them in two steps. First, measureStack measures every visible
 * child against the height left below the earlier ones, with the main view held to a capped exact
 * height. It repeats this while adjustLayout changes something. Second, the height still free is
 * split among the weighted children as exact heights. Its own size is always the size of each
 * incoming spec. The ViewHolder is kept in the view's tag and reused.
 */
package mimevel.two.layout;

import mimevel.two.util.DensityUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NewGameLayout extends LinearLayout {

    public NewGameLayout(Context context) {
        this(context, null);
    }

    public NewGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        final ViewHolder viewHolder = getViewHolder();

        final int heightUsed = measureStack(viewHolder, widthMeasureSpec, heightMeasureSpec) + getPaddingTop()
                + getPaddingBottom();
        int weightTotal = viewHolder.totalWeight;
        // The leftover is clamped at zero, so with no room each weighted child gets an exact
        // height of 0.
        int delta = Math.max(0, heightSize - heightUsed);

        for (View child: viewHolder.weightedChildren) {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            // Running remainder split: each child takes its share of what is left, over the weight
            // still left.
            final int childDelta = (int) (delta * lp.weight / weightTotal);
            weightTotal -= lp.weight;

            int childHeightSpec = MeasureSpec.makeMeasureSpec(childDelta, MeasureSpec.EXACTLY);
            child.measure(widthMeasureSpec, childHeightSpec);

            delta -= childDelta;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    private int measureStack(ViewHolder viewHolder, int widthMeasureSpec, int heightMeasureSpec) {
        // Each change adjustLayout makes cannot happen again: the optional view is then GONE, and
        // the side widths are no longer MATCH_PARENT. So at most three passes run.
        while (true) {
            int heightUsed = measureChildrenHeight(viewHolder, widthMeasureSpec, heightMeasureSpec);
            if (adjustLayout(viewHolder)) {
                continue;
            } else {
                return heightUsed;
            }
        }
    }

    private int measureChildrenHeight(ViewHolder viewHolder, int widthMeasureSpec, int heightMeasureSpec) {
        int heightUsed = 0;

        for (View child: viewHolder.allChildren) {
            if (child.getVisibility() != GONE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                measureChild(viewHolder, child, widthMeasureSpec, heightMeasureSpec, heightUsed);
                heightUsed += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }
        }

        return heightUsed;
    }

    private void measureChild(ViewHolder viewHolder, View child, int widthMeasureSpec, int heightMeasureSpec,
            int totalHeight) {
        if (child == viewHolder.mainView) {
            measureCappedChild(child, widthMeasureSpec, heightMeasureSpec, totalHeight);
        } else {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, totalHeight);
        }
    }

    private void measureCappedChild(View child, int widthMeasureSpec, int heightMeasureSpec, int totalHeight) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec) - totalHeight; // height left below the views measured so far

        // For example, with a width of 800 and 600 left, 75% of the width is 600 and 95% of the
        // height is 570. The main view then gets exactly 570, unless DensityUtil.dpToPx(420) is
        // smaller.
        final int maxWidth = Math.round(widthSize * 0.75f);
        final int maxHeight = Math.round(heightSize * 0.95f);
        final int maxSize = Math.min(DensityUtil.dpToPx(420), Math.min(maxWidth, maxHeight));
        final int heightSpec = MeasureSpec.makeMeasureSpec(maxSize, MeasureSpec.EXACTLY);

        measureChildWithMargins(child, widthMeasureSpec, 0, heightSpec, 0);
    }

    private boolean adjustLayout(ViewHolder viewHolder) {
        final int minDimGrid = DensityUtil.dpToPx(190);

        // Hiding the optional view returns true, which asks for a new measure pass.
        if (viewHolder.mainView.getMeasuredHeight() < minDimGrid && viewHolder.optionalView.getVisibility() == VISIBLE) {
            viewHolder.optionalView.setVisibility(GONE);
            return true;
        }

        final LayoutParams firstSideLayoutParams = (LinearLayout.LayoutParams) viewHolder.firstSideView
                .getLayoutParams();

        // Only the first side view is checked. Both side widths become the larger of
        // DensityUtil.dpToPx(256) and the main view's height, and the changed params remain in
        // place for every later measure.
        if (firstSideLayoutParams.width == LayoutParams.MATCH_PARENT) {
            final int minDimSide = DensityUtil.dpToPx(256);
            final int dim = Math.max(minDimSide, viewHolder.mainView.getMeasuredHeight());
            firstSideLayoutParams.width = dim;
            final LayoutParams secondSideLayoutParams = (LinearLayout.LayoutParams) viewHolder.secondSideView
                    .getLayoutParams();
            secondSideLayoutParams.width = dim;
            return true;
        }

        return false;
    }

    private ViewHolder getViewHolder() {
        // The tag holds the ViewHolder, so it must not be used for anything else on this view. The
        // holder is built on first use.
        ViewHolder viewHolder = (ViewHolder) getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(this);
            setTag(viewHolder);
        }
        return viewHolder;
    }
}
