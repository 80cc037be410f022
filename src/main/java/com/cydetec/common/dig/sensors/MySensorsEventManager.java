/*
 * Runs event-sending work off the caller's thread. A lazily created singleton owns one
 * HandlerThread, and send posts each Runnable to that thread's looper, so tasks execute one at a
 * time in posting order.
 */
package com.cydetec.common.dig.sensors;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.matrix.trace.core.AppMethodBeat;

public class MySensorsEventManager {

    private static final String TAG = MySensorsEventManager.class.getSimpleName();

    private static volatile MySensorsEventManager sInstance = null;
    private final Handler mHandler;
    private final HandlerThread mHandlerThread;

    private MySensorsEventManager() {
        AppMethodBeat.i(31648);
        // The thread must be started before getLooper, because the Handler needs that looper to
        // exist.
        this.mHandlerThread = new HandlerThread("my_sensors_event_send_thread");
        this.mHandlerThread.start();
        this.mHandler = new Handler(this.mHandlerThread.getLooper());
        AppMethodBeat.o(31648);
    }

    public static MySensorsEventManager getInstance() {
        AppMethodBeat.i(31639);
        // Double-checked locking: sInstance is volatile, so no thread sees a half-built manager,
        // and only the first callers take the lock.
        if (sInstance == null) {
            synchronized (MySensorsEventManager.class) {
                if (sInstance == null) {
                    sInstance = new MySensorsEventManager();
                }
            }
            AppMethodBeat.o(31639);
            return sInstance;
        }
        MySensorsEventManager mySensorsEventManager = sInstance;
        AppMethodBeat.o(31639);
        return mySensorsEventManager;
    }

    public void send(Runnable command) {
        AppMethodBeat.i(31654);
        this.mHandler.post(command);
        AppMethodBeat.o(31654);
    }
}
