/*
 * Stateless IFetchRiskConfigCallback whose native onCompleted runs when a config fetch finishes;
 * RiskManager$1$1 keeps a reference back to it.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.IFetchRiskConfigCallback;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$1 implements IFetchRiskConfigCallback {
    static {
        StubApp.interface11(33147);
    }
    @Override
    public native void onCompleted();

}
