/*
 * An uncaught-exception handler that runs a CrashListener and then passes the exception on to the
 * handler it replaced. isHandlingException reports whether a crash is being processed at the
 * moment. recoverDefault puts the saved handler back.
 */
package com.lansaren.dimensionplus.crash;

import androidx.annotation.Keep;

import com.lansaren.android.log.RsLog;

import java.util.concurrent.atomic.AtomicBoolean;

@Keep
public class RsCrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler mDefaultHandler;
    private final CrashListener mCrashListener;
    private final AtomicBoolean isHandlingException = new AtomicBoolean(false);

    public RsCrashHandler(CrashListener crashListener, Thread.UncaughtExceptionHandler defaultHandler) {
        mCrashListener = crashListener;
        mDefaultHandler = defaultHandler;
    }

    public boolean isHandlingException() {
        return isHandlingException.get();
    }

    public final synchronized void recoverDefault() {
        isHandlingException.set(false);
        // The saved handler is restored only while the current default is still one of these
        // handlers, so a handler installed later is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() != null && Thread.getDefaultUncaughtExceptionHandler().getClass().getName().contains("RsCrashHandler")) {
            Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
        }

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Exceptions whose message mentions BluetoothLeScanner.stopScan are only logged; neither
        // the listener nor the saved handler sees them.
        if (e.getMessage() != null && e.getMessage().contains("BluetoothLeScanner.stopScan")) {
            RsLog.logDefault("uncaughtException", "ignore " + e.getMessage());
            return;
        }
        isHandlingException.set(true);
        try {
            if (mCrashListener != null) {
                mCrashListener.onCrash(t, e);
            }
        } catch (Throwable ignore) {
            if (mDefaultHandler != null) {
                mDefaultHandler.uncaughtException(t, e);
            }
            isHandlingException.set(false);
            return;
        }
        if (mDefaultHandler == null) {
            isHandlingException.set(false);
            return;
        }
        mDefaultHandler.uncaughtException(t, e);
        isHandlingException.set(false);
    }

    public interface CrashListener {

        void onCrash(Thread t, Throwable e);

    }

}
