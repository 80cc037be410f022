/*
 * Collector overriding c and f plus one final String method, all native.
 */
package com.ke.riskplatform.collector;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class SDKInfoCollector extends ACollector {

    static {
        StubApp.interface11(33186);
    }

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void f(String sessionSal);

    public final native String g();
}
