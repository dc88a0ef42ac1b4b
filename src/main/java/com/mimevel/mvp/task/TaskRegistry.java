/*
 * Tracks unfinished futures in a set guarded by a lock on that set. TaskRunner registers each task
 * on submit and unregisters it on the main thread when done; cancelAll cancels every tracked task
 * with interruption and empties the set.
 */
package com.mimevel.mvp.task;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;

public class TaskRegistry {
    private final Set<Future<?>> futures = new HashSet<>();

    void register(Future<?> future) {
        synchronized (futures) {
            futures.add(future);
        }
    }

    public void cancelAll() {
        synchronized (futures) {
            for (Future<?> future : futures) {
                future.cancel(true);
            }
            futures.clear();
        }
    }

    void unregister(Future<?> future) {
        synchronized (futures) {
            futures.remove(future);
        }
    }
}
