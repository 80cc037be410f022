/*
 * Subscriber created from a RiskManager$9 face-verification step with that parent and a key. It
 * stores the key separately, so its native handlers have it alongside the parent's chain state
 * when a RiskDisposeRiskStrategyNetResult arrives.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDisposeRiskStrategyNetResult;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$9$1 extends Subscriber {
    public final RiskManager$9 parent;
    /**
     * Final, so the key this subscriber answers for cannot change after construction.
     */
    public final String key;

    public RiskManager$9$1(RiskManager$9 parent, String key) {
        this.parent = parent;
        this.key = key;
    }

    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    /**
     * Receives an untyped Object; handleResult takes the typed result.
     */
    @Override
    public native void onNext(Object result);

    static {
        StubApp.interface11(33160);
    }
    public native void handleResult(RiskDisposeRiskStrategyNetResult riskResult);

}
