package com.cydetec.ljdataunion.network.adapter;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * The data-union services' call-adapter factory: here only its main-thread executor, on which a LinkCallAdapter
 * answers. Its factory side (created(), for network/service/APIService) waits with that file, which stays out of
 * the build.
 */
public final class LinkCallAdapterFactory {

    public static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable r) {
            handler.post(r);
        }
    }
}
