/*
 * Seek bar whose touch handling sets progress straight from the finger's x position. onTouchEvent
 * maps each down, move and up position to progress, and stops parent views intercepting the
 * gesture once the finger moves. It also sends start and stop tracking calls to the listener saved
 * by the setOnSeekBarChangeListener override.
 */
package com.mimevel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A {@link SeekBar} that "jumps" to the exact position the user touches the bar while dragging.
 */
public class SnapSeekBar extends AppCompatSeekBar {

    /**
     * Kept here so that onTouchEvent can send the tracking callbacks itself; the override below
     * keeps it in step with the one the base class holds.
     */
    private OnSeekBarChangeListener changeListener;

    public SnapSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void blockParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void updateProgressFromTouch(MotionEvent event) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int width = getWidth();

        int x = (int) event.getX();
        float ratio = 0.0f;
        // Touches in the padding clamp the ratio to 0 or 1; for example, with 10 px padding on
        // each side and width 220, x 110 gives 100/200 = 0.5, which is progress 50 when max is
        // 100.
        if (x < paddingLeft) {
            ratio = 0.0f;
        } else if (x > width - paddingRight) {
            ratio = 1.0f;
        } else {
            ratio = (float) (x - paddingLeft) / (width - paddingLeft - paddingRight);
        }

        int max = getMax();
        // Rounding makes the result snap to the nearest step rather than always rounding down.
        int progress = Math.round(ratio * max);
        setProgress(progress);
    }

    void notifyStartTracking() {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar returns false, so it ignores touches and lets other views handle
            // them.
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            setPressed(true);
            notifyStartTracking();
            updateProgressFromTouch(event);
            break;

        case MotionEvent.ACTION_MOVE:
            updateProgressFromTouch(event);
            // Once dragging starts, parents such as scrolling containers are asked not to take
            // over the gesture.
            blockParentIntercept();
            break;

        case MotionEvent.ACTION_UP:
            updateProgressFromTouch(event);
            notifyStopTracking();
            setPressed(false);
            invalidate();
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancel keeps the last progress value and does not read the position of the
            // cancelled event.
            notifyStopTracking();
            setPressed(false);
            invalidate();
            break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        super.setOnSeekBarChangeListener(l);
        this.changeListener = l;
    }
}
