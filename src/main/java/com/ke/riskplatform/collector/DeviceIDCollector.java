/*
 * Collects device identifiers, keeping two static strings shared by every instance. Its overrides
 * and two final String methods are native.
 */
package com.ke.riskplatform.collector;

import android.annotation.SuppressLint;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class DeviceIDCollector extends ACollector {

    /**
     * Static and without an initialiser, so it starts null and outlives any single collector.
     */
    public static String deviceId;
    public static String androidId;

    static {
        StubApp.interface11(33170);
    }

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void f(String sessionSal);

    /**
     * Suppresses only lint's permission check here and grants no permission at runtime.
     */
    @SuppressLint("MissingPermission")
    public final native String g();

    @SuppressLint("MissingPermission")
    public final native String h();


}
