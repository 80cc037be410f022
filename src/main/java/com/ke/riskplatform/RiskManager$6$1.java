/*
 * rx Subscriber created for a RiskManager$6 message-dialog step. Through parent, its native
 * handlers reach the dialog, the chain position, the shared result and the final callback when a
 * RiskDisposeRiskStrategyNetResult arrives.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDisposeRiskStrategyNetResult;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$6$1 extends Subscriber {
    /**
     * Final and set in the constructor, so every handler sees the same step state.
     */
    public final RiskManager$6 parent;

    public RiskManager$6$1(RiskManager$6 parent) {
        this.parent = parent;
    }

    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    /**
     * Receives an untyped Object; handleResult is the typed counterpart.
     */
    @Override
    public native void onNext(Object riskDisposeRiskStrategyNetResult);

    public native void handleResult(RiskDisposeRiskStrategyNetResult result);
    static {
        StubApp.interface11(33152);
    }
}
