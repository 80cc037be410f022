/*
 * TimerTask whose run is native; when scheduled on a java.util.Timer, it runs on that timer's
 * background thread.
 */
package com.ke.riskplatform;

import java.util.TimerTask;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class ModuleSupportClass$3 extends TimerTask {
    @Override
    public native void run();

    static {
        StubApp.interface11(33135);
    }
}
