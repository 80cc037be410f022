/*
 * Collector that only overrides c and f, both native, adding no state.
 */
package com.ke.riskplatform.collector;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class UserInfoCollector extends ACollector {

    static {
        StubApp.interface11(33187);
    }

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void f(String sessionSal);
}
