/*
 * Background thread that detects a stalled main thread. It posts a counter increment to the main
 * looper, sleeps for the timeout, then checks whether the counter moved. When it has not, and no
 * debugger exemption applies, it polls for this process's ANR error state up to five times, one
 * second apart, and hands the first confirmed info to the listener. The listener and debugger flag
 * are plain fields read on the watchdog thread, so set them before start(). Once one ANR is
 * reported the thread ends, so detecting another needs a new instance.
 */
package com.ke.crashly.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.ke.crashly.LJCLog;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Watches the main thread for UI blocks and reports verified ANRs
 */
public class LJCANRWatchDog extends Thread {
    /**
     * Pause between verification polls, giving the system time to publish the process error state.
     */
    private static final int WAIT_ANR_SHOW_INTERVAL = 1000;//wait system get ready for dump state
    /**
     * Maximum number of verification polls per stall, which adds up to at most about five seconds
     * of waiting.
     */
    private static final int WAIT_ANR_SHOW_LOOP_COUNT = 5;
    /**
     * Default detection window in milliseconds.
     */
    private static final int DEFAULT_ANR_TIMEOUT = 5000;//5s
    private Context mContext;
    private ANRListener _anrListener;
    private final int _timeoutInterval;
    private final Handler _uiHandler;


    private boolean _logThreadsWithoutStackTrace;
    private boolean _ignoreDebugger;
    /**
     * Only _ticker changes this counter, and it runs on the main thread. It is atomic because the
     * watchdog thread reads it.
     */
    private AtomicInteger _tick;
    private final Runnable _ticker;

    public LJCANRWatchDog(Context context) {
        this(context, DEFAULT_ANR_TIMEOUT);
    }

    public LJCANRWatchDog(@NonNull Context context, int timeoutInterval) {
        AppMethodBeat.i(39174);
        this._anrListener = null;
        this._uiHandler = new Handler(Looper.getMainLooper());
        this._logThreadsWithoutStackTrace = false;
        this._ignoreDebugger = false;
        this._tick = new AtomicInteger();
        //主线程空闲循环
        mContext = context;
        this._ticker = new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(39500);
                // The increment wraps to 0 instead of overflowing: MAX_VALUE - 1 plus 1 gives
                // MAX_VALUE % MAX_VALUE = 0. Only whether the value changed matters, not the value
                // itself.
                LJCANRWatchDog.this._tick.set((LJCANRWatchDog.this._tick.get() + 1) % Integer.MAX_VALUE);
                AppMethodBeat.o(39500);
            }
        };
        this._timeoutInterval = timeoutInterval;
        AppMethodBeat.o(39174);
    }

    /**
     * Returns error-state info only when it names this process's pid. It returns null when nothing
     * is reported, which is a plain UI block the system has not flagged, or when the info belongs
     * to another process.
     */
    private ActivityManager.ProcessErrorStateInfo verifyANR() {
        AppMethodBeat.i(39239);
        final ActivityManager.ProcessErrorStateInfo info = LJCANRHandler.getProcessInANRState(mContext, 3);
        if (info == null) {
            LJCLog.i("[verifyANR] proc state is unvisiable!,it maybe a ui-block");
        } else {
            final int pid = android.os.Process.myPid();
            if (info.pid == pid) {
                LJCLog.i("[verifyANR] found visiable anr , start processing!");
                AppMethodBeat.o(39239);
                return info;
            }

            LJCLog.i("[verifyANR] not mind proc! %s", info.processName);
        }
        AppMethodBeat.o(39239);
        return null;
    }

    @Override
    public void run() {
        AppMethodBeat.i(39225);
        try {
            this.setName("|HaiShen-ANR-WatchDog|");
            int lastTick = 0;
            int lastIgnored = -1;
            while (true) {
                // interrupt() is the stop signal. This check catches an interrupt that arrives
                // outside the sleep, and the catch below handles one that arrives during it.
                if (!this.isInterrupted()) {
                    // The snapshot is taken before posting, so if the main thread runs the ticker
                    // at any point during the sleep, the tick differs afterwards.
                    lastTick = this._tick.get();
                    this._uiHandler.post(this._ticker);
                    try {
                        Thread.sleep(_timeoutInterval);
                    } catch (Throwable e) {
                        LJCLog.w("thread sleep exception %s", e.toString());
                        // An interrupted sleep ends monitoring entirely.
                        break;
                    }
                    // An unchanged tick means the ticker never ran in the whole window. With the
                    // default, that means the main thread was busy for at least 5000 ms.
                    final boolean needPost = this._tick.get() == lastTick;
                    //检测记录log标志
                    if (needPost) {
                        // A connected debugger can stall the main thread at breakpoints, so the
                        // stall is skipped unless this check is disabled. lastIgnored keeps a long
                        // stall, whose tick stays the same, from logging on every cycle.
                        if (!this._ignoreDebugger && Debug.isDebuggerConnected()) {
                            if (this._tick.get() != lastIgnored) {
                                LJCLog.i("An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                            }
                            lastIgnored = this._tick.get();
                            continue;
                        }
                        LJCLog.i("ANRWatchdog An UI-Block Event was detected. _tick:%d,lastTick:%d", _tick.get(), lastTick);
                        // Without a listener a stall is only logged, and the loop goes on to post
                        // another ticker.
                        if (_anrListener != null) {
                            int i = 0;//poll times
                            // If none of the five polls confirms an ANR, the loop falls through
                            // and normal monitoring resumes.
                            do {
                                final ActivityManager.ProcessErrorStateInfo info = verifyANR();
                                if (info != null) {
                                    // After reporting, the thread returns, so no further stalls
                                    // are watched.
                                    this._anrListener.onANR(info);
                                    AppMethodBeat.o(39225);
                                    return;
                                } else {
                                    i++;
                                    try {
                                        Thread.sleep(WAIT_ANR_SHOW_INTERVAL);
                                    } catch (Throwable e) {
                                        LJCLog.w("thread sleep exception2 %s", e.toString());
                                        AppMethodBeat.o(39225);
                                        return;
                                    }
                                }
                            } while (i < WAIT_ANR_SHOW_LOOP_COUNT);
                        }
                    }


                } else {
                    AppMethodBeat.o(39225);
                    return;
                }
            }
        } catch (Throwable e) {
            LJCLog.w("LJCANRWatchDog exception:" + e.toString());
        }
        AppMethodBeat.o(39225);
    }

    /**
     * Returns this so the setters can be chained before start().
     */
    public LJCANRWatchDog setANRListener(ANRListener listener) {
        this._anrListener = listener;
        return this;
    }

    public LJCANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
        this._ignoreDebugger = ignoreDebugger;
        return this;
    }

    public interface ANRListener {
        void onANR(ActivityManager.ProcessErrorStateInfo error);
    }
}
