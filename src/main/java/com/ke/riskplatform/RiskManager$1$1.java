/*
 * Runnable holding the RiskManager$1 that created it and an android.os.Handler. Its native run
 * therefore has a handler for posting work to that handler's thread.
 */
package com.ke.riskplatform;

import android.os.Handler;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$1$1 implements Runnable {
    /**
     * Final link to the creating config callback, fixed at construction.
     */
    public final RiskManager$1 parent;
    public final Handler handler;

    static {
        StubApp.interface11(33142);
    }

    public RiskManager$1$1(RiskManager$1 parent, Handler handler) {
        this.parent = parent;
        this.handler = handler;
    }

    @Override
    public native void run();

}
