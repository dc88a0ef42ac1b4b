/*
 * Arranges exactly two children, the puzzle board and the controller frame. They sit side by side
 * when the content area is wider than tall, and stacked otherwise. onLayout finds the children
 * once, subtracts padding and picks layoutHorizontally or layoutVertically. Each of those sizes a
 * square board, guarantees the controller a minimum share, then measures and places both children
 * exactly. setLeftHandedMode swaps the two sides of the horizontal arrangement and requests a new
 * layout.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mimevel.two.full.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameLayout extends ViewGroup {

    private static final Logger LOG = LoggerFactory.getLogger("GameLayout");

    /**
     * Gap between board and controller. minSize and maxSize bound the controller's width or
     * height, and a maxSize of zero means no upper bound.
     */
    private final int gap;
    private final int minSize;
    private final int maxSize;

    private MimevelPuzzleView puzzleView;
    private FrameLayout controllerFrame;

    private final Rect boardRect = new Rect();
    private final Rect controllerRect = new Rect();

    private boolean leftHanded = false;

    public GameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GameLayout, defStyle, 0);

        gap = a.getDimensionPixelSize(2, 0);
        minSize = a.getDimensionPixelSize(1, 0);
        maxSize = a.getDimensionPixelSize(0, 0);

        a.recycle();

        // Lets children draw outside their bounds and into the padding.
        setClipToPadding(false);
        setClipChildren(false);
    }

    /**
     * Resolves the children on the first layout. Anything other than two children, or a missing
     * id, throws IllegalStateException.
     */
    private void findViews() {
        if (puzzleView != null) {
            return;
        }

        if (getChildCount() != 2) {
            throw new IllegalStateException();
        }

        puzzleView = findViewById(R.id.puzzleView);
        controllerFrame = findViewById(R.id.controllerFrame);
        if (puzzleView == null || controllerFrame == null) {
            throw new IllegalStateException();
        }
    }

    private void layoutView(View view, Rect rect) {
        // Each child is measured to exactly its rect during layout, right before being placed
        // there.
        view.measure(
                MeasureSpec.makeMeasureSpec(rect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rect.height(), MeasureSpec.EXACTLY));
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    private void layoutHorizontally(int paddingLeft, int paddingTop, int width, int height) {
        LOG.trace("layoutHorizontally(paddingLeft={}, paddingTop={}, width={}, height={})", paddingLeft, paddingTop, width, height);

        // The board starts as the largest square, and the controller gets the rest of the width,
        // but no less than minSize or 30% of the width, taken from the board. E.g. width 800,
        // height 700, no gap: board 700, controller 100 raised to 240, board reduced to 560.
        int boardWidth = Math.min(width, height);
        int controllerWidth = width - gap - boardWidth;

        int minControllerWidth = Math.max(minSize, (int) (0.3f * width));
        if (minControllerWidth > 0 && controllerWidth < minControllerWidth) {
            controllerWidth = minControllerWidth;
            boardWidth = width - gap - controllerWidth;
        }

        if (maxSize > 0 && controllerWidth > maxSize) {
            controllerWidth = maxSize;
        }

        // Keeps the controller no wider than the board.
        controllerWidth = Math.min(controllerWidth, boardWidth);
        int boardHeight = boardWidth;

        // Spare width is centered, then the two rects move apart by 5% of it each. E.g. width
        // 1000, height 600, gap 20, maxSize 250: board 600, controller 250, spare 130. That adds
        // 65 to the left edge and shifts each rect out by 6.
        int spare = width - (boardWidth + gap + controllerWidth);

        paddingLeft = paddingLeft + spare / 2;
        // The board is centered vertically, and the controller takes the board's height.
        paddingTop = paddingTop + (height - boardHeight) / 2;

        boardRect.set(0, 0, boardWidth, boardHeight);
        controllerRect.set(0, 0, controllerWidth, boardHeight);

        // in left-handed mode the controller is placed left of the board
        Rect leftRect;
        Rect rightRect;
        if (leftHanded) {
            leftRect = controllerRect;
            rightRect = boardRect;
        } else {
            leftRect = boardRect;
            rightRect = controllerRect;
        }

        leftRect.offset(paddingLeft, paddingTop);
        // rightRect starts at the origin, so this puts its left edge on the left rect's right edge
        // with tops aligned, before the gap is added.
        rightRect.offset(leftRect.right, leftRect.top);
        rightRect.offset(gap, 0);

        int d = (int) (0.05f * spare);
        leftRect.offset(-d, 0);
        rightRect.offset(d, 0);

        layoutView(puzzleView, boardRect);
        layoutView(controllerFrame, controllerRect);
    }

    private void layoutVertically(int paddingLeft, int paddingTop, int width, int height) {
        LOG.trace("layoutVertically(paddingLeft={}, paddingTop={}, width={}, height={})", paddingLeft, paddingTop, width, height);

        // The controller gets the height left under the square board, but no less than minSize or
        // 25% of the height, shrinking the board if needed. It is capped by maxSize, takes the
        // board's width and sits below the board after the gap.
        int boardSize = Math.min(width, height);
        int boardWidth = boardSize;
        int boardHeight = boardSize;

        int controllerHeight = height - gap - boardHeight;
        int minControllerHeight = Math.max(minSize, (int) (0.25f * height));
        if (minControllerHeight > 0 && controllerHeight < minControllerHeight) {
            controllerHeight = minControllerHeight;
            boardWidth = boardHeight = boardSize = height - gap - controllerHeight;
        }

        if (maxSize > 0 && controllerHeight > maxSize) {
            controllerHeight = maxSize;
        }

        paddingLeft = paddingLeft + (width - boardSize) / 2;

        boardRect.set(0, 0, boardWidth, boardHeight);
        boardRect.offset(paddingLeft, paddingTop);

        controllerRect.set(0, 0, boardWidth, controllerHeight);
        controllerRect.offset(boardRect.left, boardRect.bottom);
        controllerRect.offset(0, gap);

        // Leftover height is not centered: the board moves down by an eighth of it and the
        // controller by a quarter, widening the space between them. E.g. width 600, height 1000,
        // gap 20, maxSize 300: controller 380 capped to 300, spare 80, board down 10, controller
        // down 20.
        int spare = height - (boardHeight + gap + controllerHeight);
        boardRect.offset(0, (int) (0.125f * spare));
        controllerRect.offset(0, (int) (0.25f * spare));

        layoutView(puzzleView, boardRect);
        layoutView(controllerFrame, controllerRect);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        LOG.trace("onLayout(changed={}, left={}, top={}, right={}, bottom={})", changed, l, t, r, b);
        findViews();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int width = (r - l) - (paddingRight + paddingLeft);
        int height = (b - t) - (paddingBottom + paddingTop);
        LOG.debug("width = {}, height = {}", width, height);

        // A square content area uses the vertical layout.
        if (width > height) {
            layoutHorizontally(paddingLeft, paddingTop, width, height);
        } else {
            layoutVertically(paddingLeft, paddingTop, width, height);
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // False makes children show their pressed state at once instead of after a tap delay.
        return false;
    }

    public void setLeftHandedMode(boolean leftHanded) {
        if (this.leftHanded == leftHanded) {
            return;
        }

        this.leftHanded = leftHanded;
        requestLayout();
    }
}
