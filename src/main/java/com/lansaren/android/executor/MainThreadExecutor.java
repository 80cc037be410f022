/*
 * Lazily creates one ScheduledExecutorService that posts tasks to a Handler on the main Looper,
 * using double-checked locking on the volatile instance field. Every caller of getInstance then
 * shares that executor for main-thread and delayed work.
 */
package com.lansaren.android.executor;

import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.impl.utils.executor.CameraXExecutors;

import java.util.concurrent.ScheduledExecutorService;

public final class MainThreadExecutor {

    public static volatile ScheduledExecutorService instance = null;

    public static ScheduledExecutorService getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MainThreadExecutor.class) {
            if (instance == null) {
                instance = CameraXExecutors.newHandlerExecutor(new Handler(Looper.getMainLooper()));
            }
        }
        return instance;
    }

}
