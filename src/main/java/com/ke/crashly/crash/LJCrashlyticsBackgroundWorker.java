/*
 * Runs a task on the wrapped executor and blocks for its result. On the Android main thread it
 * waits at most 10 seconds, elsewhere without limit. Any failure, whether rejection, timeout or an
 * exception from the task, is logged and returns null.
 */
package com.ke.crashly.crash;

import android.os.Looper;

import com.ke.crashly.LJCLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class LJCrashlyticsBackgroundWorker {
    public final ExecutorService executor;

    public LJCrashlyticsBackgroundWorker(ExecutorService executor) {
        this.executor = executor;
    }


    public <T> T submitAndWait(final Callable<T> task) {
        try {
            // Comparing loopers tells whether the caller is the main thread.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return executor.submit(task).get(10, TimeUnit.SECONDS);
            } else {
                return executor.submit(task).get();
            }
        } catch (RejectedExecutionException e) {
            LJCLog.d("Executor is shut down because we're handling a fatal crash.");
            return null;
        } catch (Throwable e) {
            LJCLog.w("submitAndWait>>Failed to execute task. e:" + e);
            e.printStackTrace();
            return null;
        }
    }
}
