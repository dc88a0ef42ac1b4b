/*
 * Keeps play time as a banked total plus the realtime moment the clock last started, and adds the
 * elapsed realtime only while running and not paused. Every switch of running or paused first
 * banks the time so far. Both setTime and a real state change then call the onChanged hook, which
 * subclasses use to report the time.
 */
package com.mimevel.timer;

import android.os.SystemClock;

/**
 * A clock of play time in milliseconds. It runs only while it is set running and not paused:
 * running follows the game screen, pause and resume follow dialogs shown over it.
 */
public class GameTimer {
    private long time;
    /**
     * SystemClock.elapsedRealtime() when the clock last started; only meaningful while ticking.
     */
    private long startedAt;
    private boolean running;
    private boolean paused;

    public long getTime() {
        // While ticking, 5000 ms banked and a start 1200 ms ago give 6200; while stopped, only the
        // banked 5000.
        return isTicking() ? time + SystemClock.elapsedRealtime() - startedAt : time;
    }

    /**
     * A running clock goes on from the new time.
     */
    public void setTime(long time) {
        this.time = time;
        startedAt = SystemClock.elapsedRealtime();
        onChanged();
    }

    public void reset() {
        setTime(0);
    }

    public void setRunning(boolean running) {
        update(running, paused);
    }

    public void pause() {
        update(running, true);
    }

    public void resume() {
        update(running, false);
    }

    protected boolean isTicking() {
        return running && !paused;
    }

    private void update(boolean running, boolean paused) {
        // An unchanged pair returns early, so a repeated pause neither rebanks the time nor fires
        // onChanged.
        if (this.running == running && this.paused == paused) {
            return;
        }
        // The elapsed time is banked before the state changes, so a restart counts from now.
        time = getTime();
        startedAt = SystemClock.elapsedRealtime();
        this.running = running;
        this.paused = paused;
        onChanged();
    }

    /**
     * Called after the time was set or the clock started or stopped.
     */
    protected void onChanged() {
    }
}
