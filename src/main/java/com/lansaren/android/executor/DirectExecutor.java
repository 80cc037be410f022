/*
 * Supplies one shared Executor that runs each task immediately on the thread that calls execute,
 * created lazily by double-checked locking on the volatile instance field.
 */
package com.lansaren.android.executor;

import java.util.concurrent.Executor;

public final class DirectExecutor implements Executor {
    public static volatile DirectExecutor instance = null;

    public static Executor getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (DirectExecutor.class) {
            if (instance == null) {
                instance = new DirectExecutor();
            }
        }
        return instance;
    }

    @Override
    public void execute(Runnable command) {
        // Runs synchronously, so any exception from the task reaches the caller of execute.
        command.run();
    }
}
