/*
 * Draws a frame from nine drawables in a three by three grid. The edge strips stretch along one
 * axis to fill the bounds, the center stretches both ways, and the corners keep fixed sizes. Row
 * heights and column widths come from the intrinsic sizes of the four edge pieces, read once in
 * the constructor. Alpha and color filters go to all nine pieces, and opacity is combined from
 * them. The padding reported is whatever setInsets last stored.
 */
package com.mimevel.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class NineSliceDrawable extends Drawable {

    private final Drawable topLeft,
            topCenter,
            topRight,
            centerLeft,
            center,
            centerRight,
            bottomLeft,
            bottomCenter,
            bottomRight;

    /**
     * Corners use these sizes too, not their own: the top-left piece is drawn leftWidth wide and
     * topHeight tall.
     */
    private final int topHeight,
            rightWidth,
            bottomHeight,
            leftWidth;

    /**
     * Insets only feed getPadding and have no effect on drawing; they stay 0 until setInsets is
     * called.
     */
    private int bottom,
            left,
            top,
            right;

    /**
     * Reused by each draw call to hold the current bounds.
     */
    private Rect bounds = new Rect();

    public NineSliceDrawable(Drawable topLeft, Drawable topCenter, Drawable topRight, Drawable centerLeft, Drawable center, Drawable centerRight, Drawable bottomLeft, Drawable bottomCenter, Drawable bottomRight) {
        this.topLeft = topLeft;
        this.topCenter = topCenter;
        this.topRight = topRight;
        this.centerLeft = centerLeft;
        this.center = center;
        this.centerRight = centerRight;
        this.bottomLeft = bottomLeft;
        this.bottomCenter = bottomCenter;
        this.bottomRight = bottomRight;

        topHeight = topCenter.getIntrinsicHeight();
        rightWidth = centerRight.getIntrinsicWidth();
        bottomHeight = bottomCenter.getIntrinsicHeight();
        leftWidth = centerLeft.getIntrinsicWidth();
    }

    /**
     * Arguments run top, right, bottom, left; getPadding hands them back in Rect order, left, top,
     * right, bottom.
     */
    public void setInsets(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    @Override
    public void draw(Canvas canvas) {
        copyBounds(bounds);

        // The middle row and column take what the fixed edges leave: bounds of 100 by 60 with top
        // 10, bottom 12, left 8 and right 6 give a middle 86 wide and 38 tall.
        final int heightMiddle = bounds.height() - topHeight - bottomHeight;
        final int widthMiddle = bounds.width() - leftWidth - rightWidth;

        canvas.save();
        // Each piece gets bounds starting at 0,0 and the canvas is moved instead, walking down the
        // left column, then the middle, then the right.
        canvas.translate(bounds.left, bounds.top);

        topLeft.setBounds(0, 0, leftWidth, topHeight);
        topLeft.draw(canvas);
        canvas.translate(0, topHeight);

        centerLeft.setBounds(0, 0, leftWidth, heightMiddle);
        centerLeft.draw(canvas);
        canvas.translate(0, heightMiddle);

        bottomLeft.setBounds(0, 0, leftWidth, bottomHeight);
        bottomLeft.draw(canvas);

        // Steps right past the finished column and back up to the top row.
        canvas.translate(leftWidth, -topHeight - heightMiddle);
        topCenter.setBounds(0, 0, widthMiddle, topHeight);
        topCenter.draw(canvas);
        canvas.translate(0, topHeight);

        center.setBounds(0, 0, widthMiddle, heightMiddle);
        center.draw(canvas);
        canvas.translate(0, heightMiddle);

        bottomCenter.setBounds(0, 0, widthMiddle, bottomHeight);
        bottomCenter.draw(canvas);

        canvas.translate(widthMiddle, -topHeight - heightMiddle);
        topRight.setBounds(0, 0, rightWidth, topHeight);
        topRight.draw(canvas);
        canvas.translate(0, topHeight);

        centerRight.setBounds(0, 0, rightWidth, heightMiddle);
        centerRight.draw(canvas);
        canvas.translate(0, heightMiddle);

        bottomRight.setBounds(0, 0, rightWidth, bottomHeight);
        bottomRight.draw(canvas);

        // Restoring undoes all translations so the caller's canvas is left as it was.
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // resolveOpacity folds the nine values together, so the result is OPAQUE only when every
        // piece is opaque.
        int opacity = topLeft.getOpacity();
        opacity = resolveOpacity(opacity, topCenter.getOpacity());
        opacity = resolveOpacity(opacity, topRight.getOpacity());
        opacity = resolveOpacity(opacity, centerLeft.getOpacity());
        opacity = resolveOpacity(opacity, center.getOpacity());
        opacity = resolveOpacity(opacity, centerRight.getOpacity());
        opacity = resolveOpacity(opacity, bottomLeft.getOpacity());
        opacity = resolveOpacity(opacity, bottomCenter.getOpacity());
        opacity = resolveOpacity(opacity, bottomRight.getOpacity());
        return opacity;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Returning true tells the view that this drawable supplies padding.
        padding.set(left, top, right, bottom);
        return true;
    }

    @Override
    public void setAlpha(int i) {
        topLeft.setAlpha(i);
        topCenter.setAlpha(i);
        topRight.setAlpha(i);
        centerLeft.setAlpha(i);
        center.setAlpha(i);
        centerRight.setAlpha(i);
        bottomLeft.setAlpha(i);
        bottomCenter.setAlpha(i);
        bottomRight.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        topLeft.setColorFilter(colorFilter);
        topCenter.setColorFilter(colorFilter);
        topRight.setColorFilter(colorFilter);
        centerLeft.setColorFilter(colorFilter);
        center.setColorFilter(colorFilter);
        centerRight.setColorFilter(colorFilter);
        bottomLeft.setColorFilter(colorFilter);
        bottomCenter.setColorFilter(colorFilter);
        bottomRight.setColorFilter(colorFilter);
    }
}
