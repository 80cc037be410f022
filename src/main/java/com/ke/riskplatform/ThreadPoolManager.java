/*
 * Wraps one cached thread pool that each instance creates in its constructor and keeps in a final
 * field, so the pool reference never changes. The static instance field has no initialiser in this
 * class, and both remaining methods are native.
 */
package com.ke.riskplatform;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class ThreadPoolManager {

    public static ThreadPoolManager instance;
    public final ExecutorService executor;

    static {
        StubApp.interface11(33168);
    }

    public ThreadPoolManager() {
        AppMethodBeat.i(15943);
        // A cached pool makes new threads on demand with no upper bound and lets threads idle for
        // sixty seconds end, so bursts of submitted work each get a thread.
        executor = Executors.newCachedThreadPool();
        AppMethodBeat.o(15943);
    }

    public static native ThreadPoolManager b();

    public native void a(Runnable runnable);
}
