/*
 * Unchecked wrapper that TaskResult.getValue throws around a task's ExecutionException.
 */
package com.mimevel.mvp.task;

import java.util.concurrent.ExecutionException;

public final class TaskException extends RuntimeException {
    TaskException(ExecutionException cause) {
        super(cause);
    }
}
