/*
 * Runs Callables on a shared cached thread pool and delivers each outcome as a TaskResult to the
 * callback on the main thread through a Handler. An optional registry tracks the future from
 * submit until completion.
 */
package com.mimevel.mvp.task;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class TaskRunner {

    private static final Executor executor = Executors.newCachedThreadPool();

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static <T> Future<T> submit(TaskRegistry registry, Callable<T> callable, Consumer<TaskResult<T>> callback) {
        FutureTask<T> task = new FutureTask<T>(callable) {
            private void unregister(TaskRegistry registry) {
                registry.unregister(this);
            }

            @Override
            protected void done() {
                if (registry != null) {
                    mainHandler.post(() -> unregister(registry));
                }

                try {
                    // get() does not block here because done runs after completion; a cancelled
                    // task throws CancellationException instead.
                    T result = get();
                    mainHandler.post(() -> callback.accept(new TaskResult<>(result)));
                } catch (ExecutionException e) {
                    mainHandler.post(() -> callback.accept(new TaskResult<>(e)));
                } catch (CancellationException e) {
                    mainHandler.post(() -> callback.accept(new TaskResult<>(e)));
                } catch (InterruptedException e) {
                    // An interrupt is rethrown on the calling thread, and no callback is posted
                    // for it.
                    throw new IllegalStateException(e);
                }
            }
        };

        if (registry != null) {
            // Registering before execute means the task is already tracked when it starts.
            registry.register(task);
        }
        executor.execute(task);
        return task;
    }
}
