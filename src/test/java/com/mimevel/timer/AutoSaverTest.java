/*
 * Checks AutoSaver's play clock on Robolectric's main looper. Time adds up only while the clock is
 * running and not paused. The listener gets the time at each whole second of play time, and reset
 * restarts the count from zero.
 */
package com.mimevel.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The play clock counts only while running and not paused, and tells its listener each second.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoSaverTest {
    @Test
    public void countsPlayTimeAndTicksEachSecond() {
        List<Long> updates = new ArrayList<>();
        AutoSaver timer = new AutoSaver(updates::add);
        timer.setTime(500);
        timer.setRunning(true);
        idle(2600);
        assertEquals(3100, timer.getTime());
        // Two reports of 500 arrive before any time passes; ticks then fall on whole seconds of
        // play time, so the first one comes after only 500 ms.
        assertEquals(List.of(500L, 500L, 1000L, 2000L, 3000L), updates);

        // A dialog pauses the clock; it runs on only once the dialog is gone and the screen runs.
        timer.pause();
        idle(5000);
        timer.setRunning(false);
        timer.resume();
        idle(5000);
        // Pausing and stopping are separate: resume alone does not restart a clock that is not
        // running.
        assertEquals(3100, timer.getTime());
        timer.setRunning(true);
        idle(900);
        // Counting picks up from 3100, so 900 ms brings it to exactly 4000.
        assertEquals(4000, timer.getTime());

        updates.clear();
        timer.reset();
        idle(1000);
        // Reset reports zero at once and keeps the clock running, so the next tick comes one
        // second later.
        assertEquals(List.of(0L, 1000L), updates);
        assertEquals(1000, timer.getTime());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the callbacks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
