/*
 * Turns holding a view down into repeated clicks. ACTION_DOWN marks the view pressed and posts
 * repeatTask after initialDelay; once it fires, startRepeat reposts it every repeatInterval and
 * calls onRepeat. This repeating stops when the finger lifts, when the touch is cancelled, or when
 * the finger leaves the view's bounds widened by the touch slop. A release before the first repeat
 * calls onLongPress once instead. Subclasses can override either hook, and both default to
 * performClick.
 */
package com.mimevel;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class RepeatTouchListener implements View.OnTouchListener {

    protected final View view;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int initialDelay;
    private final int repeatInterval;
    private final int touchSlop;

    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    /**
     * Reset on each ACTION_DOWN and set by the first repeat; ACTION_UP reads it to decide whether
     * onLongPress still needs to fire.
     */
    private boolean repeatStarted;

    /**
     * A single Runnable instance is kept so that removeCallbacks in cancelPress can find and drop
     * every pending post.
     */
    private final Runnable repeatTask = () -> startRepeat();

    public RepeatTouchListener(View view) {
        // Defaults to the system long-press timeout before the first repeat and 100 ms between
        // later repeats.
        this(view, LONG_PRESS_TIMEOUT, 100);
    }

    public RepeatTouchListener(View view, int initialDelay, int repeatInterval) {
        this.view = view;
        this.initialDelay = initialDelay;
        this.repeatInterval = repeatInterval;

        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    private void cancelPress() {
        handler.removeCallbacks(repeatTask);
        view.setPressed(false);
    }

    private void startRepeat() {
        // first is true only on the first run after a press, which lets onRepeat tell the initial
        // repeat from later ones.
        boolean first = !repeatStarted;
        repeatStarted = true;
        // The next repeat is queued before onRepeat runs, so the repeating keeps its rhythm even
        // if the handler takes time.
        handler.postDelayed(repeatTask, repeatInterval);
        onRepeat(first);
    }

    public static void install(View view) {
        view.setOnTouchListener(new RepeatTouchListener(view));
    }

    protected void onRepeat(boolean first) {
        view.performClick();
    }

    protected void onLongPress() {
        view.performClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each listener is bound to the view it was built with; attaching it to any other view
        // throws.
        if (v != view) {
            throw new IllegalStateException();
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            repeatStarted = false;
            handler.postDelayed(repeatTask, initialDelay);
            v.setPressed(true);
            // Returning true here is what makes the following move and up events reach this
            // listener.
            return true;

        case MotionEvent.ACTION_CANCEL:
            if (v.isPressed()) {
                cancelPress();
            }
            break;

        case MotionEvent.ACTION_MOVE:
            if (v.isPressed()) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                // With a touchSlop of 8 on a view 100 wide, x may range from -8 to 107 before the
                // press is cancelled.
                if (x < 0 - touchSlop || x >= v.getWidth() + touchSlop || y < 0 - touchSlop ||
                        y >= v.getHeight() + touchSlop) {
                    cancelPress();
                } else {
                    return true;
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            if (v.isPressed()) {
                // A release before any repeat fired counts as one click through onLongPress, and
                // the press is then cleared either way.
                if (!repeatStarted) {
                    onLongPress();
                }
                cancelPress();
            }
            break;
        }

        // Every event is consumed, so the view's own click handling never sees these touches.
        return true;
    }
}
