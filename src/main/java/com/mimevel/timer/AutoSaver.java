/*
 * Reports play time to one TimeListener each time the GameTimer's state or time changes, and while
 * ticking also once a second, by reposting a single Runnable through a main-looper Handler.
 */
package com.mimevel.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * The game's clock, telling its listener the time on every change and on each whole second while
 * it runs. Ticks are posted to the main looper.
 */
public class AutoSaver extends GameTimer {
    private final TimeListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onChanged;

    public AutoSaver(TimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onChanged() {
        // Dropping any pending tick first means a change between seconds never leaves two ticks
        // queued.
        handler.removeCallbacks(tick);
        long time = getTime();
        // At 2300 ms the tick is posted 700 ms later, landing on 3000. A stopped clock posts
        // nothing, so reports end with the last change.
        if (isTicking()) {
            // The next tick falls on the next whole second of play time.
            handler.postDelayed(tick, 1000 - time % 1000);
        }
        listener.onTimeUpdate(time);
    }
}
