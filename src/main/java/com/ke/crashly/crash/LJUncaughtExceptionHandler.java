package com.ke.crashly.crash;

import com.ke.crashly.LJCLog;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Default uncaught-exception handler of the crash monitor: reports the crash to its listener,
 * then hands it to the handler that was installed before (normally the system's, which ends
 * the process). Once disabled it only forwards.
 */
public class LJUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    public interface CrashListener {
        void onUncaughtException(Thread thread, Throwable ex);
    }

    private final CrashListener crashListener;
    private final Thread.UncaughtExceptionHandler defaultHandler;
    private final AtomicBoolean isHandlingException = new AtomicBoolean(false);
    private volatile boolean enabled = true;

    public LJUncaughtExceptionHandler(CrashListener crashListener, Thread.UncaughtExceptionHandler defaultHandler) {
        this.crashListener = crashListener;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        isHandlingException.set(true);
        try {
            if (enabled && crashListener != null) {
                crashListener.onUncaughtException(thread, ex);
            }
        } catch (Throwable e) {
            LJCLog.w("uncaughtException handling failed: " + e);
        } finally {
            isHandlingException.set(false);
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    public boolean isHandlingException() {
        return isHandlingException.get();
    }

    /**
     * Stops reporting and puts the previous handler back as the default one.
     */
    public void disable() {
        enabled = false;
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
}
