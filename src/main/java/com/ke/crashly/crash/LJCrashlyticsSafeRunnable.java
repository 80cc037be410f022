/*
 * Wraps the task Runnable, logging any Exception it throws instead of propagating it; task must be
 * set before run.
 */
package com.ke.crashly.crash;

import com.ke.crashly.LJCLog;

public class LJCrashlyticsSafeRunnable implements Runnable {
    public Runnable task;

    @Override
    public void run() {
        try {
            this.task.run();
        } catch (Exception e) {
            LJCLog.w("submit runnable>>Failed to execute task. e:" + e);
        }
    }
}
