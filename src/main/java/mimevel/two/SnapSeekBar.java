/*
 * A SeekBar whose touch handling jumps the thumb straight to the touched spot, rounded to the
 * nearest whole step, instead of using the base drag handling. It keeps its own reference to the
 * listener so it can send start and stop tracking callbacks from its touch handling.
 */
package mimevel.two;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.SeekBar;

public class SnapSeekBar extends SeekBar {

    private OnSeekBarChangeListener userListener;

    public SnapSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(final OnSeekBarChangeListener listener) {
        super.setOnSeekBarChangeListener(listener);
        userListener = listener;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // When disabled, the event is not consumed and progress is left unchanged.
        if (this.isEnabled() == false) {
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
                // While dragging, this stops a scrolling parent from taking over the gesture.
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                notifyStopTracking();
                setPressed(false);
                invalidate();
                break;

            // A cancel ends tracking without moving the thumb to the last touch point.
            case MotionEvent.ACTION_CANCEL:
                notifyStopTracking();
                setPressed(false);
                invalidate();
                break;
        }

        return true;
    }

    private void updateProgressFromTouch(final MotionEvent event) {
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int width = getWidth();

        // Maps x across the padded track. With width 300 and 20 px padding on each side, x=150
        // gives 130/260=0.5, and with max 4 that is progress 2. Points outside the track clamp to
        // 0 or max.
        final int x = (int) event.getX();
        float scale;

        if (x < left) {
            scale = 0.0f;
        } else if (x > width - right) {
            scale = 1.0f;
        } else {
            scale = x - left;
            scale = scale / (width - left - right);
        }

        final int progress = Math.round(scale * getMax());
        setProgress(progress);
    }

    private void disallowParentIntercept() {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    void notifyStartTracking() {
        if (userListener != null) {
            userListener.onStartTrackingTouch(this);
        }
    }

    void notifyStopTracking() {
        if (userListener != null) {
            userListener.onStopTrackingTouch(this);
        }
    }
}
