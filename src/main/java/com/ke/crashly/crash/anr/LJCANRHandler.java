/*
 * Runs a watchdog thread while ANR monitoring is switched on and turns each ANR it reports into a
 * crash record for the main thread. switchMonitorState starts or stops the single LJCANRWatchDog
 * held in mWatchDog. Its listener calls handleANR, which builds an ANR_EXCEPTION LJCrashDetailBean
 * from the system's error text and the main thread's current stack, then passes it to
 * LJCrashManager for saving and upload. getProcessInANRState separately polls the ActivityManager
 * for this process's not-responding entry.
 */
package com.ke.crashly.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.ke.crashly.LJCLog;
import com.ke.crashly.crash.LJCrashDetailBean;
import com.ke.crashly.crash.LJCrashManager;

import java.util.List;

/**
 * Watches the main thread for ANRs (LJCANRWatchDog) while monitoring is on; a confirmed ANR is
 * stored and uploaded as an ANR_EXCEPTION report with the main thread's stack.
 */
public class LJCANRHandler {

    /**
     * Pause between polls in getProcessInANRState. With 20 retries, the wait before giving up is
     * about 20 × 500 = 10,000 ms.
     */
    private static final long RETRY_INTERVAL_MILLIS = 500;

    private final Context mContext;
    private LJCANRWatchDog mWatchDog;

    public LJCANRHandler(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so two concurrent switches cannot start two watchdogs. Opening while a live
     * watchdog exists does nothing, and a watchdog that is no longer alive is replaced by a new
     * one.
     */
    public synchronized void switchMonitorState(boolean open) {
        if (open) {
            if (mWatchDog != null && mWatchDog.isAlive()) {
                return;
            }
            mWatchDog = new LJCANRWatchDog(mContext).setANRListener(new LJCANRWatchDog.ANRListener() {
                @Override
                public void onANR(ActivityManager.ProcessErrorStateInfo error) {
                    handleANR(error);
                }
            });
            mWatchDog.start();
        } else if (mWatchDog != null) {
            // The watchdog is interrupted and the reference is dropped, so a later open always
            // creates a fresh thread.
            mWatchDog.interrupt();
            mWatchDog = null;
        }
    }

    /**
     * Every failure while building or saving the record is caught and logged, so a reporting error
     * never propagates back into the caller of onANR.
     */
    private void handleANR(ActivityManager.ProcessErrorStateInfo error) {
        try {
            Thread mainThread = Looper.getMainLooper().getThread();
            StringBuilder stack = new StringBuilder();
            // The system's long message goes first, when present, followed by one "at" line per
            // main-thread frame.
            if (error != null && error.longMsg != null) {
                stack.append(error.longMsg).append('\n');
            }
            // The main thread's stack is read at report time, so it shows where that thread is
            // now, after the ANR was detected.
            for (StackTraceElement element : mainThread.getStackTrace()) {
                stack.append("at ").append(element).append('\n');
            }
            LJCrashDetailBean bean = new LJCrashDetailBean();
            bean.crashType = "ANR_EXCEPTION";
            bean.threadName = mainThread.getName();
            bean.threadId = mainThread.getId();
            bean.exceptionType = "ANR";
            bean.exceptionMessage = error != null ? error.shortMsg : "";
            bean.longStackTrace = stack.toString();
            // The short trace is a prefix of the same text. For example, a 3000-character trace
            // keeps 1024 characters here and all 3000 in longStackTrace.
            bean.shortStackTrace = stack.length() > 1024 ? stack.substring(0, 1024) : stack.toString();
            bean.processName = error != null ? error.processName : "";
            bean.createTime = System.currentTimeMillis();
            LJCrashManager.getInstance(mContext).saveAndUploadCrashInfo(bean);
        } catch (Throwable e) {
            LJCLog.w("handleANR e:" + e);
        }
    }

    /**
     * @return this app's process entry in the NOT_RESPONDING state, asked up to retries times
     * (500 ms apart); null when none appears
     */
    public static ActivityManager.ProcessErrorStateInfo getProcessInANRState(Context context, int retries) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        // Each pass asks for the list again, because the not-responding entry may appear only
        // after a delay. With 0 or fewer retries, null is returned at once.
        for (int i = 0; i < retries; i++) {
            List<ActivityManager.ProcessErrorStateInfo> states = am.getProcessesInErrorState();
            if (states != null) {
                for (ActivityManager.ProcessErrorStateInfo state : states) {
                    if (state.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
                            && state.pid == Process.myPid()) {
                        return state;
                    }
                }
            }
            try {
                Thread.sleep(RETRY_INTERVAL_MILLIS);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }
}
