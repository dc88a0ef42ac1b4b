/*
 * Holds a task's outcome in one of three forms: a value, an ExecutionException or a
 * CancellationException, chosen by which constructor TaskRunner calls.
 */
package com.mimevel.mvp.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class TaskResult<T> {
    private final T result;
    private final ExecutionException executionException;
    private final CancellationException cancellation;

    TaskResult(T result) {
        this.result = result;
        executionException = null;
        cancellation = null;
    }

    /**
     * Only an execution failure throws; a cancelled result returns null here, like a successful
     * null value, and shows as cancelled only in toString.
     */
    public T getValue() {
        if (executionException != null) {
            throw new TaskException(executionException);
        }
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TaskResult{")
                .append("result=").append(result)
                .append(", executionException=").append(executionException)
                .append(", cancelled=").append(cancellation != null)
                .append('}')
                .toString();
    }

    TaskResult(ExecutionException executionException) {
        result = null;
        this.executionException = executionException;
        cancellation = null;
    }

    TaskResult(CancellationException cancellation) {
        result = null;
        executionException = null;
        this.cancellation = cancellation;
    }
}
