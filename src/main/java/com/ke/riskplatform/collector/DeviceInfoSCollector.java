/*
 * Gathers static device details, holding one shared BatteryInfoBean and a list of two model names,
 * both built once when the class initialises. BatteryReceiver is a static nested
 * BroadcastReceiver. BatteryInfoBean's native methods take an Intent, some with a key, and its
 * fields start at sentinel defaults until they are written.
 */
package com.ke.riskplatform.collector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class DeviceInfoSCollector extends ACollector {

    public static final BatteryInfoBean batteryInfo;
    public static List<String> whitelistModels;

    static {
        // The interface11 call comes first in this block, so it runs before the battery bean and
        // model list below are assigned.
        StubApp.interface11(33178);
        AppMethodBeat.i(11244);
        // Final and static, so every collector shares this one bean. The reference never changes,
        // but its public fields can.
        batteryInfo = new BatteryInfoBean();
        // Arrays.asList gives a fixed-size list backed by the array: set works, while add or
        // remove throw UnsupportedOperationException. The field is not final, so it can be
        // reassigned.
        whitelistModels = Arrays.asList(new String[]{"LE2110", "motorola edge (2021)"});
        AppMethodBeat.o(11244);
    }

    public static native BatteryInfoBean g();

    @Override
    public native void c(Map<String, ICollector> map);

    @Override
    public native void f(String sessionSal);

    public final native String h();

    public final native String i();

    public final native String j();

    public final native String k();

    public final native String l();

    public final native String m();

    public final native String n();

    public final native String o();

    public final native String p();

    public final native String q();

    public final native String r();

    public final native String s();

    public final native String t();

    public final native String u();

    public final native String v();

    public final native String w();

    public final native String x();

    public final native String y();

    public final native String z();

    public static class BatteryInfoBean {
        /**
         * Every int field starts at -1 rather than Java's default 0, so an unwritten field can be
         * told apart from a real zero reading.
         */
        public int level = -1;
        public int scale = -1;
        public int status = -1;
        public int plugged = -1;
        public String technology = "";
        public int temperature = -1;
        public int voltage = -1;
        public int chargeCounter = -1;

        static {
            StubApp.interface11(33176);
        }

        public final native int a(Intent intent, String key);

        public final native String b(Intent intent, String key);

        public native void c(Intent intent);
    }

    /**
     * Static nested with an implicit public no-arg constructor, so it can be created without any
     * collector instance.
     */
    public static class BatteryReceiver extends BroadcastReceiver {
        static {
            StubApp.interface11(33177);
        }

        @Override
        public native void onReceive(Context context, Intent intent);
    }
}
