/*
 * Runnable carrying an ICollectorResultCallback and a params map. Whenever it is run, its native
 * body has the callback to report to and the data to report.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.ICollectorResultCallback;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$13 implements Runnable {
    public final ICollectorResultCallback callback;
    public final Map params;

    /**
     * Captures both values at construction; they are final, so they cannot change before run
     * executes.
     */
    public RiskManager$13(ICollectorResultCallback callback, Map params) {
        this.callback = callback;
        this.params = params;
    }
    static {
        StubApp.interface11(33146);
    }
    @Override
    public native void run();

}
