/*
 * Process-wide timer that runs the registered callbacks on its own background thread after a
 * delay. It coalesces requests: while a run is pending, further delayedSend calls are ignored.
 * mTickingFlag is shared between callers and the handler thread, and mCallbacks is locked both for
 * registration and while callbacks run.
 */
package com.cydetec.common.dig;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

public class DelayedSendEventManager {
    private static final String TAG = "DelayedSendEventManager";

    /**
     * volatile, so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile DelayedSendEventManager sInstance;
    private final List<DelayedSendEventCallback> mCallbacks = new ArrayList<>();
    private final HandlerThread mHandlerThread;
    private final Handler mTimerHandler;
    private volatile boolean mTickingFlag;


    /**
     * The thread is started here, and nothing in this class quits it.
     */
    private DelayedSendEventManager() {
        mHandlerThread = new HandlerThread("dig_delayed_send_data_thread");
        mHandlerThread.start();
        mTimerHandler = new Handler(mHandlerThread.getLooper());
    }

    public static DelayedSendEventManager getInstance() {

        if (sInstance == null) {
            synchronized (DelayedSendEventManager.class) {
                if (sInstance == null) {
                    sInstance = new DelayedSendEventManager();
                }
            }
        }
        return sInstance;
    }


    /**
     * interval is in milliseconds, as postDelayed takes it. Example: delayedSend(5000), then
     * delayedSend(100) one second later, runs the callbacks once, about five seconds after the
     * first call.
     */
    public void delayedSend(long interval) {
        if (mTickingFlag) {
            return;
        }
        mTickingFlag = true;

        // Schedule the delayed send.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mCallbacks) {
                    try {
                        for (DelayedSendEventCallback callback : mCallbacks) {
                            if (callback != null) {
                                // Runs on the handler thread while holding mCallbacks, so
                                // registerEventCallBack blocks until the pass ends and the list
                                // cannot change during iteration.
                                callback.onDelayedSendEvent();
                            }
                            mTickingFlag = false;
                        }
                        mTickingFlag = false;
                    } catch (Throwable throwable) {
                        // A throwing callback ends this pass; the callbacks after it are not
                        // called in this run.
                        mTickingFlag = false;
                    }
                }

            }
        };

        mTimerHandler.postDelayed(runnable, interval);

    }

    /**
     * No duplicate check or removal exists: a callback registered twice is called twice per run.
     */
    public void registerEventCallBack(DelayedSendEventCallback callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    public interface DelayedSendEventCallback {
        void onDelayedSendEvent();
    }
}
