/*
 * Gathers device details, keeping per-instance state in a WifiManager, a cached list of installed
 * PackageInfo objects, a start time and one BroadcastReceiver built in the constructor. A static
 * manufacturer string is shared across instances. Static methods that take the collector as an
 * argument read its state from outside. AppInfoBean and SimCard are plain holders: AppInfoBean for
 * a package name and app name, SimCard for ten per-SIM strings. Every method other than the
 * constructor is native.
 */
package com.ke.riskplatform.collector;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class DeviceInfoDCollector extends ACollector {

    /**
     * Static and without an initialiser, so it starts null and is shared by every collector
     * instance.
     */
    public static String manufacturer;

    public WifiManager wifiManager;
    /**
     * The constructor never sets this field, so it stays null until a method assigns it, and each
     * collector keeps its own list.
     */
    public List<PackageInfo> installedPackages;
    public long startTime;
    /**
     * Final and assigned exactly once in the constructor, so the same receiver object serves for
     * the collector's whole life. Android needs that same instance to unregister what was
     * registered.
     */
    public final BroadcastReceiver receiver;

    static {
        // This static block runs once, when the class initialises, before any constructor call.
        StubApp.interface11(33175);
    }

    public DeviceInfoDCollector() {
        AppMethodBeat.i(9501);
        // Restates Java's default of zero so a fresh collector always starts with no recorded
        // start time.
        startTime = 0L;
        // An anonymous receiver, so it keeps an implicit reference to this collector and is
        // created fresh for each instance.
        receiver = new BroadcastReceiver() {
            static {
                StubApp.interface11(33172);
            }

            // Unless registered with a handler, Android calls onReceive on the main thread, so
            // slow work there can freeze the app.
            @Override
            public native void onReceive(Context context, Intent intent);
        };
        AppMethodBeat.o(9501);
    }

    private native void G();

    private native void I();

    private native void K();

    private native void M();

    private native void O();

    public static native BroadcastReceiver g(DeviceInfoDCollector collector);

    public static native WifiManager h(DeviceInfoDCollector collector);

    public static native String i(String key);

    public static native long j(DeviceInfoDCollector collector);

    public static native String k(int value);

    public static native List<PackageInfo> p(Context context);

    @SuppressLint("WrongConstant")
    @RequiresApi
    public static native List<PackageInfo> q(PackageManager packageManager);

    @SuppressLint("WrongConstant")
    public static native List<PackageInfo> r(PackageManager packageManager);

    public static native List<PackageInfo> v(Context context, PackageManager packageManager);

    public final native String A();

    public final native String B();

    public final native String C();

    public final native String D();

    public final native boolean E(PackageInfo packageInfo);

    public final native boolean F(PackageInfo packageInfo);

    public native void H();

    public native void J();

    public native void L();

    public native void N();

    public native void P();

    public final native void Q();

    @Override
    public native void b(List<String> processedNames, Map<String, ICollector> map);

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void d(Context context, Map<String, Object> dataParams, CountDownLatch latch);

    @Override
    public native void f(String sessionSal);

    public final native void l();

    public final native void m();

    public final native void n();

    public final native void o();

    public final native String s();

    public final native String t();

    public final native String u(TelephonyManager telephonyManager, String field, int index);

    public final native String w();

    public final native List<String> x();

    public final native List<String> y();

    public final native String z();

    /**
     * Static nested, so instances need no enclosing collector. Both fields start null.
     */
    public static class AppInfoBean {
        public String packageName;
        public String appName;
    }

    /**
     * A non-static inner class, so every SimCard holds a reference to the DeviceInfoDCollector
     * that made it.
     */
    public class SimCard {
        public String carrierName;
        public String phoneNumber;
        public String imsi;
        public String iccid;
        public String simSerial;

        public String operator;
        public String countryIso;
        public String simState;
        public String networkOperator;
        public String subscriberId;

        static {
            StubApp.interface11(33174);
        }

        /**
         * A private constructor means only code inside DeviceInfoDCollector can create SimCard
         * objects.
         */
        private SimCard() {
        }

        /**
         * Ten native single-string methods sit beside ten public String fields, and the fields can
         * also be written directly.
         */
        public native void a(String value);

        public native void b(String value);

        public native void c(String value);

        public native void d(String value);

        public native void e(String value);

        public native void f(String value);

        public native void g(String value);

        public native void h(String value);

        public native void i(String value);

        public native void j(String value);
    }
}
