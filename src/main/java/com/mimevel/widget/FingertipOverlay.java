/*
 * Draws, over the puzzle board, a filled circle on the cell under the finger and a ripple that
 * follows the touch point. It also turns touches into press, move, long-press and release
 * callbacks on a Client. onTouchEvent maps each touch into the puzzle view's coordinates and asks
 * that view for the cell there. It hands the cell's center and a color (editable or given) to
 * setTarget, which drives the position, color and background animators and starts or retires the
 * ripple. A LongPressCheck posted on each press can take over the rest of the gesture.
 */
package com.mimevel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.mimevel.anim.IntPropertyAnimator;
import com.mimevel.anim.PointFAnimator;
import com.mimevel.puzzle.Cell;
import com.mimevel.puzzle.Puzzle;
import com.mimevel.two.full.R;
import com.mimevel.util.ArgbColor;
import com.mimevel.util.DisplayUtil;

import java.util.Objects;

/**
 * Overlay that draws a highlight and a ripple under the fingertip while picking cells. In addition,
 * detects long presses and distinguishes them from regular cell picks.
 */
public class FingertipOverlay extends View implements Ripple.RippleListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbColor argbColor = new ArgbColor();
    private MimevelPuzzleView puzzleView;
    private Client client;

    /**
     * Pixel offset of the puzzle view's window position from this overlay's, computed in layout.
     * It is subtracted from touch coordinates before querying the puzzle and added to cell centers
     * before drawing here.
     */
    private int offsetX;
    private int offsetY;

    /**
     * Last point passed to setTarget, null while no cell is highlighted; compared to skip repeated
     * targets and to detect the start and end of a highlight.
     */
    private PointF currentPoint = null;
    /**
     * Animated center of the filled circle; clearing the target leaves it unchanged, so the
     * fade-out happens in place.
     */
    private final PointF position = new PointF();
    private PointFAnimator<FingertipOverlay> positionAnimator;

    private int backgroundColor;
    private IntPropertyAnimator<FingertipOverlay> backgroundAnimator;

    /**
     * Last target color given to setTarget. A zero alpha here marks that nothing is showing, so
     * the next target jumps instead of animating. The animated value that is drawn is the separate
     * color field.
     */
    private int currentColor;
    private IntPropertyAnimator<FingertipOverlay> colorAnimator;

    private float rippleRadius;
    private Ripple ripple;

    /**
     * Runnable posted on ACTION_DOWN; non-null while a long-press check is still pending.
     */
    private LongPressCheck pendingLongPress;

    /**
     * Latest touch point in overlay coordinates, used to place the ripple.
     */
    private float touchX;
    private float touchY;

    private final int editableColor;
    private final int blockedColor;
    private final int highlightColor;
    private final float hitRadius;

    public interface Client {
        boolean isEnabled();

        void onPress();

        void onMove();

        boolean onLongPress(Cell cell, boolean editable);

        void onRelease(Cell cell, boolean editable);
    }

    public FingertipOverlay(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.fingertipOverlayStyle);
    }

    public FingertipOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        positionAnimator = new PointFAnimator<>(this, new Property<FingertipOverlay, PointF>(PointF.class, "position") {
            @Override
            public PointF get(FingertipOverlay object) {
                return object.position;
            }

            @Override
            public void set(FingertipOverlay object, PointF value) {
                object.invalidate();
                object.position.set(value);
                object.invalidate();
            }
        });
        positionAnimator.setDuration(83L);

        backgroundAnimator = new IntPropertyAnimator<>(this, new Property<FingertipOverlay, Integer>(int.class, "rippleBackgroundColor") {
            @Override
            public Integer get(FingertipOverlay object) {
                return object.backgroundColor;
            }

            @Override
            public void set(FingertipOverlay object, Integer value) {
                // Invalidates only when the value changes, so repeated animation frames with the
                // same color cause no redraw.
                if (object.backgroundColor != value) {
                    object.backgroundColor = value;
                    object.invalidate();
                }
            }
        });
        backgroundColor = 0;
        backgroundAnimator.setDuration(667L);
        backgroundAnimator.setInterpolator(null);

        colorAnimator = new IntPropertyAnimator<>(this, new Property<FingertipOverlay, Integer>(int.class, "color") {
            @Override
            public Integer get(FingertipOverlay object) {
                return object.color;
            }

            @Override
            public void set(FingertipOverlay object, Integer value) {
                if (object.color != value) {
                    object.color = value;
                    object.invalidate();
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FingertipOverlay, defStyle, 0);

        // Fill colors for editable and given cells. The highlight used for the background and the
        // ripple is stored at half the styled alpha.
        editableColor = a.getColor(1, 0x20000000);
        blockedColor = a.getColor(2, 0x30800000);
        highlightColor = halfAlpha(a.getColor(0, 0x40000000));

        a.recycle();

        // Touch tolerance of 8dp, passed to the puzzle view's cell lookup.
        hitRadius = DisplayUtil.dpToPx(context, 8f);
    }

    public void setMimevelView(MimevelPuzzleView puzzleView) {
        this.puzzleView = puzzleView;
        requestLayout();
    }

    public void setClient(Client client) {
        this.client = client;
    }

    private void setTarget(PointF point, int color) {
        // PointF equality compares coordinates, so a move that stays within one cell changes
        // nothing. Two nulls also match, so clearing twice is a no-op.
        if (Objects.equals(currentPoint, point)) {
            return;
        }

        // When nothing was visible (zero alpha, as after clearTarget), color and position jump
        // straight to the new target, so the circle does not slide in from an old cell. Otherwise
        // both animate, the position over 83 ms.
        if ((currentColor >>> 24) == 0) {
            colorAnimator.setValueNow(color);
            if (point != null) {
                positionAnimator.setPoint(point);
            }
        } else {
            colorAnimator.animateTo(color);
            if (point != null) {
                positionAnimator.animateTo(point);
            }
        }

        // Only the transitions between no cell and a cell start or end the highlight. Entering
        // fades the background in and starts a fresh ripple sized by rippleRadius. Leaving fades
        // the background to zero and lets the current ripple exit. Moving from one cell to another
        // keeps the existing ripple.
        if (currentPoint == null && point != null) {
            backgroundAnimator.animateTo(highlightColor);
            ripple = new Ripple(getContext(), this, 0, 0, rippleRadius);
            ripple.startEnter();
        } else if (currentPoint != null && point == null) {
            backgroundAnimator.animateTo(0);
            if (ripple != null) {
                ripple.startExit();
            }
        }

        currentPoint = point;
        currentColor = color;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        // Besides snapping drawables to their end state, ends any ripple animation at once and
        // drops the ripple, so no half-finished ripple is drawn afterwards.
        super.jumpDrawablesToCurrentState();
        if (ripple != null) {
            ripple.endAnimations();
            ripple = null;
        }
    }

    @Override
    public void onRippleFinished(Ripple ripple) {
        // Clears the field only if it still refers to the finished ripple, because setTarget may
        // already have started a newer one that must survive.
        if (this.ripple == ripple) {
            this.ripple = null;
        }
    }

    @Override
    public void onInvalidate() {
        invalidate();
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        // After the normal layout, recomputes the offset to the puzzle view and the ripple radius:
        // 1.25 times the smaller cell side, but at least 50dp. E.g. cells of 40 by 48 px give 50
        // px, raised to 100 px where 50dp is 100 px. Until a puzzle view is set the radius stays
        // zero and drawFill draws nothing.
        super.layout(l, t, r, b);

        if (puzzleView != null) {
            int[] offset1 = new int[2];
            int[] offset2 = new int[2];
            getLocationInWindow(offset1);
            puzzleView.getLocationInWindow(offset2);
            offsetX = offset2[0] - offset1[0];
            offsetY = offset2[1] - offset1[1];

            float width = puzzleView.getCellWidth();
            float height = puzzleView.getCellHeight();
            rippleRadius = 1.25f * Math.min(width, height);
            rippleRadius = Math.max(DisplayUtil.dpToPx(getContext(), 50f), rippleRadius);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fill color is built from the animated cell color and the fading background color
        // through ArgbColor; drawFill skips it when the result has zero alpha.
        argbColor.setOpaqueRgb(color);
        argbColor.blendColor(backgroundColor);
        drawFill(canvas, argbColor.toArgb());
        drawRipple(canvas);
    }

    private void drawFill(Canvas canvas, int color) {
        if (rippleRadius <= 0 || (color >>> 24) == 0) {
            return;
        }

        paint.setColor(color);
        canvas.drawCircle(position.x, position.y, rippleRadius, paint);
    }

    private void drawRipple(Canvas canvas) {
        Ripple ripple = this.ripple;
        if (ripple == null) {
            return;
        }

        // The ripple is drawn relative to the circle's center, so its center is the touch point's
        // offset from that center; e.g. a touch at (120, 80) with position (100, 100) gives (20,
        // -20).
        ripple.setCenter(touchX - position.x, touchY - position.y);
        paint.setColor(highlightColor);
        ripple.draw(canvas, paint, position.x, position.y);
    }

    /**
     * Halves only the alpha byte and keeps the RGB bits: 0x40000000 becomes 0x20000000, and a full
     * alpha of 255 becomes 127.
     */
    private static int halfAlpha(int color) {
        int alpha = Color.alpha(color);
        alpha = alpha >> 1;
        return (color & 0xffffff) | (alpha << 24);
    }

    /**
     * Animated fill color, written by colorAnimator and read in onDraw.
     */
    private int color;

    private void clearTarget() {
        setTarget(null, 0);
    }

    /**
     * Used whenever a gesture stops picking a cell: removes the highlight and any pending
     * long-press check.
     */
    private void cancelPress() {
        clearTarget();
        cancelPendingLongPress();
    }

    /**
     * Set when the client accepts a long press. It stays true until the next ACTION_DOWN, so the
     * rest of that gesture gets no highlight, onMove or onRelease.
     */
    private boolean longPressFired;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        final Client client = this.client;
        // onPress is reported for every down event, even when the client is disabled and the event
        // is then refused.
        if (action == MotionEvent.ACTION_DOWN && client != null) {
            client.onPress();
        }

        // Returning false, including on ACTION_DOWN, tells Android this view does not take the
        // gesture, so it receives no further events from it.
        if (client == null || !client.isEnabled()) {
            return false;
        }

        touchX = event.getX();
        touchY = event.getY();

        // puzzleView must be set through setMimevelView before an enabled client receives touches.
        Cell cell = puzzleView.getPositionAt(touchX - offsetX, touchY - offsetY, 0.5f, hitRadius);
        boolean editable = isEditable(cell);

        if (action == MotionEvent.ACTION_DOWN) {
            // A press outside every cell is refused, so the gesture can go to other views.
            if (cell == null) {
                return false;
            }

            longPressFired = false;
            pendingLongPress = new LongPressCheck(cell, editable);
            postDelayed(pendingLongPress, ViewConfiguration.getLongPressTimeout());
        }

        if (action == MotionEvent.ACTION_MOVE) {
            // Leaving the pressed cell, including moving off the board where cell is null, cancels
            // the pending long press.
            if (pendingLongPress != null && !pendingLongPress.cell.equals(cell)) {
                cancelPendingLongPress();
            }
        }

        if (longPressFired) {
            return true;
        }

        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (cell == null) {
                cancelPress();
            } else {
                // The cell center comes back in puzzle-view coordinates and is shifted by the
                // offset into overlay coordinates.
                PointF center = puzzleView.getCellCenter(cell);
                center.x += offsetX;
                center.y += offsetY;
                setTargetForCell(center, editable);
            }

            client.onMove();

        } else if (action == MotionEvent.ACTION_UP) {
            // Reports the cell under the finger at release, which is null when the finger lifts
            // off the board.
            cancelPress();
            client.onRelease(cell, editable);
        } else {
            // Any other action, such as ACTION_CANCEL or an unmasked second-pointer action, clears
            // the highlight and reports a move but no release.
            cancelPress();
            client.onMove();
        }

        return true;
    }

    private boolean isEditable(Cell cell) {
        if (cell == null) {
            return false;
        }

        Puzzle puzzle = puzzleView.getPuzzle();
        // A cell is editable only when a puzzle is loaded and the cell is not a given; a null cell
        // or a missing puzzle gives false.
        return puzzle != null && !puzzle.isGiven(cell.row, cell.column);
    }

    private void cancelPendingLongPress() {
        if (pendingLongPress != null) {
            removeCallbacks(pendingLongPress);
            pendingLongPress = null;
        }
    }

    private void setTargetForCell(PointF point, boolean editable) {
        setTarget(point, editable ? editableColor : blockedColor);
    }

    private final class LongPressCheck implements Runnable {

        public final Cell cell;
        private final boolean editable;

        public LongPressCheck(Cell cell, boolean editable) {
            this.cell = cell;
            this.editable = editable;
        }

        @Override
        public void run() {
            // Runs on the UI thread after the system long-press timeout. Only when the client
            // accepts does it mark the gesture handled and clear the highlight; otherwise the
            // normal release still follows.
            if (client != null && client.onLongPress(cell, editable)) {
                longPressFired = true;
                cancelPress();
            }
        }
    }
}
