/*
 * Gathers request context through the Baidu location SDK, holding a LocationClient and a
 * MyLocationListener per instance. Static string fields expose location details shared by all
 * instances. The fields locating, started, lastLocation and lastLocateTime hold per-instance state
 * between native calls. Method o takes a BDLocation plus two boolean flags.
 */
package com.ke.riskplatform.collector;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RequestInfoCollector extends ACollector {
    /**
     * These location strings are static, so values written by one collector are visible to all and
     * outlive it.
     */
    public static String locationJson;
    public static String provider;
    public static String city;
    public static String address;
    public static String district;
    public static String cityCode;
    public static String adCode;
    public static String street;
    public LocationClient locationClient;

    public MyLocationListener locationListener;
    /**
     * These initial values match Java defaults: false, null and zero, so a new collector has no
     * fix and has not started.
     */
    public boolean locating = false;
    public BDLocation lastLocation = null;
    public long lastLocateTime = 0L;
    public boolean started = false;

    static {
        StubApp.interface11(33184);
    }

    private native void k();

    @Override
    public native void b(List<String> processedNames, Map<String, ICollector> map);

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void d(Context context, Map<String, Object> dataParams, CountDownLatch latch);

    @Override
    public native void f(String sessionSal);

    public final native void g();

    public final native void h();

    public final native String i();

    public final native String j();

    public native void l();

    public final native void m();

    public native void n();

    public final native void o(BDLocation location, boolean store, boolean countDown);

    /**
     * Non-static, so each listener keeps a reference to its enclosing RequestInfoCollector.
     */
    public class MyLocationListener extends BDAbstractLocationListener {
    }
}
