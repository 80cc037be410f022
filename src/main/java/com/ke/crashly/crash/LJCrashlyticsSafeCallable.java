/*
 * Wraps the task Callable, logging any Exception it throws and returning null instead; task must
 * be set before call.
 */
package com.ke.crashly.crash;

import com.ke.crashly.LJCLog;

import java.util.concurrent.Callable;

public class LJCrashlyticsSafeCallable implements Callable {
    public Callable task;

    @Override
    public Object call() {
        try {
            return this.task.call();
        } catch (Exception e) {
            LJCLog.w("submit callable>>Failed to execute task. e:" + e);
        }
        return null;
    }
}
