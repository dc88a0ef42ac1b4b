/*
 * A single callback that is handed the current play time in milliseconds.
 */
package com.mimevel.timer;

/**
 * Told the play time as it passes.
 */
public interface TimeListener {
    void onTimeUpdate(long timeMillis);
}
