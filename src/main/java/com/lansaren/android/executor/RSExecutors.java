/*
 * Collects static accessors for the shared executors. The directExecutor field and both direct
 * methods delegate to DirectExecutor.getInstance, and getMainThreadExecutor delegates to
 * MainThreadExecutor.
 */
package com.lansaren.android.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

public final class RSExecutors {

    @NonNull
    public static final Executor directExecutor = DirectExecutor.getInstance();

    @NonNull
    public static Executor directExecutor() {
        return DirectExecutor.getInstance();
    }

    @NonNull
    public static Executor getDirectExecutor() {
        return DirectExecutor.getInstance();
    }

    @NonNull
    public static ScheduledExecutorService getMainThreadExecutor() {
        return MainThreadExecutor.getInstance();
    }
}
