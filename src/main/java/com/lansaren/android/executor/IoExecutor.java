/*
 * Wraps a fixed pool of two worker threads behind the Executor interface and hands every submitted
 * task to it. Each IoExecutor builds its own pool, so separate instances do not share threads.
 */
package com.lansaren.android.executor;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class  IoExecutor  implements Executor {
    @Override
    public void execute(@NonNull Runnable command) {
        executor.execute(command);
    }

    public final ExecutorService executor;

    public IoExecutor() {
        // Threads are named rs_io_0, rs_io_1 and so on from a per-factory counter; a pool thread
        // that dies and is replaced gets the next number, such as rs_io_2.
        executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
            public final AtomicInteger threadNumber = new AtomicInteger(0);
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName(String.format("rs_io_%d", threadNumber.getAndIncrement()));
                return thread;
            }
        });
    }
}
