/*
 * Holds one shared pool of three scheduler threads and lets callers post tasks to run now or after
 * a delay in milliseconds. Both execute methods lock the instance, reject work when the pool is
 * shut down or the task is null, and turn any exception from the pool into a false return plus a
 * log line instead of throwing. isClosed gives the pool state that both posting paths check first.
 */
package com.ke.crashly.common;

import com.ke.crashly.LJCLog;
import com.ke.httpserver.upload.LJQThreadFactory;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时器管理类
 */
public class LJCScheduleManager {

    private ScheduledExecutorService mScheduleService;

    /**
     * The instance is built when the holder class is first loaded, which the JVM does once and
     * thread-safely on the first call here.
     */
    public static LJCScheduleManager getInstance() {
        return LJCScheduleManagerHolder.instance;
    }

    public static class LJCScheduleManagerHolder {
        public static LJCScheduleManager instance = new LJCScheduleManager();
    }

    private LJCScheduleManager() {
        // Three core threads, each named by the factory with the given prefix.
        mScheduleService = Executors.newScheduledThreadPool(3,
                new LJQThreadFactory("HaiShen-Crash-ThreadPool-"));
        if (mScheduleService.isShutdown()) {
            LJCLog.w("[AsyncTaskHandler] ScheduledExecutorService is not valiable!");
        }
    }

    /**
     * 执行异步任务
     */
    public final boolean execute(Runnable task) {
        // Locks the same monitor as the synchronized isClosed, so the closed check and the
        // submission cannot interleave with another poster.
        synchronized (this) {
            if (isClosed()) {
                LJCLog.i("[AsyncTaskHandler] Async handler was closed, should not post task.");
                return false;
            }

            if (task == null) {
                LJCLog.i("[AsyncTaskHandler] Task input is null.");
                return false;
            }

            // A rejection or other failure from the pool is logged and reported as false rather
            // than thrown to the caller.
            try {
                mScheduleService.execute(task);
            } catch (Throwable e) {
                LJCLog.i("[AsyncTaskHandler] ScheduledExecutorService execute exception." + "%s", e.toString());
                return false;
            }

            return true;
        }
    }

    /**
     * 执行异步任务
     *
     * @param time 毫秒
     */
    public final boolean execute(Runnable task, long time) {
        synchronized (this) {
            if (isClosed()) {
                LJCLog.i("[AsyncTaskHandler] Async handler was closed, should not post task.");
                return false;
            }

            if (task == null) {
                LJCLog.i("[AsyncTaskHandler] Task input is null.");
                return false;
            }

            try {
                // Negative delays are clamped, so a delay of -500 runs the task as soon as a
                // thread is free.
                long delay = time > 0 ? time : 0;
                mScheduleService.schedule(task, delay, TimeUnit.MILLISECONDS);
            } catch (Throwable e) {
                LJCLog.i("[AsyncTaskHandler] ScheduledExecutorService execute exception." + "%s ", e.toString());
                return false;
            }

            return true;
        }
    }

    /**
     * Closed means the pool is null or has been shut down; both execute methods refuse tasks in
     * that case.
     */
    public final synchronized boolean isClosed() {
        if (mScheduleService != null && !mScheduleService.isShutdown()) {
            return false;
        }
        return true;
    }

}
