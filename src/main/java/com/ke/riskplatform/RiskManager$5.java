/*
 * ProcessDisposeRiskStrategyCallBack whose fields are neither final nor set by a constructor. They
 * are null unless assigned before its native onCompleted runs.
 */
package com.ke.riskplatform;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$5 implements ProcessDisposeRiskStrategyCallBack {
    /**
     * Public and mutable, so any code holding this object can replace the callback.
     */
    public DisposeRiskStrategyCallBack callBack;
    public DisposeRiskStrategyResult result;

    @Override
    public native void onCompleted();

    static {
        StubApp.interface11(33151);
    }
}
