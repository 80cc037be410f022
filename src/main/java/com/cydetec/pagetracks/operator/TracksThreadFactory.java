/*
 * Creates named daemon threads for a pool; the class itself serves as the AtomicInteger counter,
 * so each thread gets the prefix plus a unique number counting up from 0.
 */
package com.cydetec.pagetracks.operator;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * 自定义pageTrack 线程工厂
 *
 */
public class TracksThreadFactory extends AtomicInteger implements ThreadFactory {
    private String threadPoolName = "Dig-Trace-ThreadPool-";

    public TracksThreadFactory(String threadPoolName){
        this.threadPoolName = threadPoolName;
    }

    @Override
    public Thread newThread(Runnable r) {
        AppMethodBeat.i(9538);
        if(r==null){
            AppMethodBeat.o(9538);
            return null;
        }

        // getAndIncrement keeps the numbers unique even when threads are created concurrently.
        Thread thread = new Thread(r, threadPoolName+getAndIncrement());
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.setDaemon(true);
        AppMethodBeat.o(9538);
        return thread;
    }
}
