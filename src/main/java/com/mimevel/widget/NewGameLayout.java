/*
 * A LinearLayout with its own measuring. Four required children, mini stats, current difficulty,
 * difficulty seek bar and game type gallery, are measured in turn, each limited to the height left
 * by those before it. Every other direct child shares the remaining height by weight. On the first
 * measure the mini stats and seek bar widths are fixed from the gallery's height and the stack is
 * measured again. The child lookup is cached in the view's tag, and the layout always takes the
 * full size of its measure specs.
 */
package com.mimevel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mimevel.two.full.R;
import com.mimevel.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class NewGameLayout extends LinearLayout {

    public NewGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing heightUsed shrinks each fixed child's height spec by the height already taken above
     * it; no width is counted as used.
     */
    private void measureChild(ViewHolder vh, View child, int widthMeasureSpec, int heightMeasureSpec, int heightUsed) {
        if (child == vh.gameTypeGallery) {
            measureGallery(child, widthMeasureSpec, heightMeasureSpec, heightUsed);
        } else {
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, heightUsed);
        }
    }

    private void measureGallery(View view, int widthMeasureSpec, int heightMeasureSpec, int heightUsed) {
        // The gallery's height bound is the smaller of 75% of the width and 85% of the height
        // left, capped at 420dp, passed as an exact spec. For a 1000 by 1600 px spec with 400 px
        // used: min(750, round(0.85 * 1200) = 1020) = 750, under the 840 px cap at density 2.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxViewWidth = Math.round(0.75f * parentWidth);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxViewHeight = Math.round(0.85f * (parentHeight - heightUsed));
        int newMeasuredWidth = Math.min(maxViewWidth, maxViewHeight);
        int cap = DisplayUtil.dpToPxRounded(getContext(), 420);
        newMeasuredWidth = Math.min(cap, newMeasuredWidth);
        measureChildWithMargins(view, widthMeasureSpec, 0,
                MeasureSpec.makeMeasureSpec(newMeasuredWidth, MeasureSpec.EXACTLY), 0);
    }

    private int measureStably(ViewHolder vh, int widthMeasureSpec, int heightMeasureSpec) {
        // The loop runs at most twice: the first matchWidthToGallery call that returns true
        // replaces MATCH_PARENT with a fixed width, so the next call returns false.
        while (true) {
            int heightUsed = measureStack(vh, widthMeasureSpec, heightMeasureSpec);
            if (!matchWidthToGallery(vh)) {
                return heightUsed;
            }
        }
    }

    private int measureStack(ViewHolder vh, int widthMeasureSpec, int heightMeasureSpec) {
        int heightUsed = 0;
        for (int v = 0; v < vh.fixedViews.size(); ++v) {
            View child = vh.fixedViews.get(v);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
            measureChild(vh, child, widthMeasureSpec, heightMeasureSpec, heightUsed);
            heightUsed += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        return heightUsed;
    }

    // Replaces a match_parent width with a fixed one once; returns true if the views must be measured again.
    private boolean matchWidthToGallery(ViewHolder vh) {
        // Only the mini stats width is tested; once fixed, the value stays in the layout params,
        // so later measures keep the first one.
        LinearLayout.LayoutParams miniStatsLp = (LayoutParams) vh.miniStats.getLayoutParams();
        if (miniStatsLp.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            return false;
        }
        // The gallery's measured height becomes both widths, with a floor of 256dp: at density 2,
        // a 300 px gallery gives max(512, 300) = 512.
        int newWidth = vh.gameTypeGallery.getMeasuredHeight();
        newWidth = Math.max(DisplayUtil.dpToPxRounded(getContext(), 256), newWidth);
        miniStatsLp.width = newWidth;
        ((LayoutParams) vh.difficultySeekBar.getLayoutParams()).width = newWidth;
        return true;
    }

    private ViewHolder getViewHolder() {
        // The holder is built on the first measure, after the children exist, and reused through
        // the tag, so the tag must hold nothing else.
        ViewHolder vh = (ViewHolder) getTag();
        if (vh == null) {
            vh = new ViewHolder();
            setTag(vh);
        }
        return vh;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        ViewHolder vh = getViewHolder();
        int heightUsed = measureStably(vh, widthMeasureSpec, heightMeasureSpec);

        int totalHeightUsed = getPaddingTop() + heightUsed + getPaddingBottom();
        float totalWeight = vh.totalWeight;
        // Clamped at zero so that, when the stack is taller than the layout, the weighted views
        // get no height rather than a negative one.
        int availableHeight = Math.max(0, parentHeight - totalHeightUsed);
        // Share the remaining height among the weighted views.
        for (int v = 0; v < vh.weightedViews.size(); ++v) {
            View view = vh.weightedViews.get(v);
            LayoutParams lp = (LayoutParams) view.getLayoutParams();
            float weight = lp.weight;
            // Each view takes its share of what is still left, and its weight leaves the total, so
            // the last view absorbs rounding. With 301 px and weights 1 and 2, the first gets
            // (int)(301 / 3) = 100 and the second 201 * 2 / 2 = 201.
            int measuredHeight = (int) ((availableHeight * weight) / totalWeight);
            totalWeight -= weight;
            availableHeight -= measuredHeight;

            // Weighted views get the layout's own width spec, with no padding or margins taken
            // off.
            view.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    private final class ViewHolder {
        public final View miniStats;
        public final View difficultySeekBar;
        public final View gameTypeGallery;
        public final List<View> fixedViews = new ArrayList<>();
        public final List<View> weightedViews = new ArrayList<>();
        public float totalWeight = 0;

        public ViewHolder() {
            miniStats = findViewById(R.id.miniStats);
            addFixedView(miniStats);
            addFixedView(findViewById(R.id.currentDifficulty));
            difficultySeekBar = findViewById(R.id.difficultySeekBar);
            addFixedView(difficultySeekBar);
            gameTypeGallery = findViewById(R.id.gameTypeGallery);
            addFixedView(gameTypeGallery);
            // Every direct child that is not a fixed view must have a height of 0 and a positive
            // weight, or the constructor throws; this keeps totalWeight above zero whenever there
            // is a weighted view to divide among.
            for (int c = 0, childCount = getChildCount(); c < childCount; ++c) {
                View child = getChildAt(c);
                if (!fixedViews.contains(child)) {
                    LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                    if (lp.height != 0) {
                        throw new IllegalStateException();
                    }
                    if (lp.weight <= 0) {
                        throw new IllegalStateException();
                    }
                    totalWeight += lp.weight;
                    weightedViews.add(child);
                }
            }
        }

        private void addFixedView(View view) {
            if (view == null) {
                throw new IllegalStateException();
            }
            fixedViews.add(view);
        }
    }
}
