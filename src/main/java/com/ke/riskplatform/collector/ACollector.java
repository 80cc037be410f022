/*
 * Forms the base for every collector, keeping the Context, parameter map and latch in public
 * fields that subclasses read and write directly. It implements three interface methods as native
 * and leaves the one-map method and f(String) to subclasses.
 */
package com.ke.riskplatform.collector;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sulpnoisnemid.eeslaer.moc.StubApp;

public abstract class ACollector implements ICollector {

    public Context context;
    public Map<String, Object> params;

    public CountDownLatch latch;
    /**
     * Every new collector starts with this flag false.
     */
    public boolean done = false;

    static {
        StubApp.interface11(33169);
    }

    @Override
    public native void a(String sessionSal);

    /**
     * Abstract, so every concrete collector must supply it, and each subclass shown does.
     */
    public abstract void f(String sessionSal);

    @Override
    public native void b(List<String> processedNames, Map<String, ICollector> map);

    @Override
    public native void d(Context context, Map<String, Object> dataParams, CountDownLatch latch);

    public native void e();

}
