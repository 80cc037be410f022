/*
 * Runnable tied to one instance of the anonymous receiver class DeviceInfoDCollector$1, kept in a
 * final field set by the constructor; run is native.
 */
package com.ke.riskplatform.collector;

import android.content.BroadcastReceiver;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class DeviceInfoDCollector$1$1 implements Runnable {
    public final BroadcastReceiver this$1;

    static {
        StubApp.interface11(33171);
    }

    public DeviceInfoDCollector$1$1(BroadcastReceiver outer) {
        this.this$1 = outer;
    }

    @Override
    public native void run();
}
