/*
 * Collector that overrides c and f and adds helpers; every method, including the private one, is
 * native.
 */
package com.ke.riskplatform.collector;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskInfoCollector extends ACollector {

    static {
        StubApp.interface11(33185);
    }

    private native void i();

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void f(String sessionSal);

    public final native void g();

    public final native String h();

    public native void j();
}
