/*
 * Subscriber for a request made from a RiskManager$7 dialog click. Through parent, fixed in the
 * constructor, its native handlers reach the template, chain position, shared result and callback.
 * handleResult takes the typed RiskDisposeRiskStrategyNetResult.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDisposeRiskStrategyNetResult;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$7$1 extends Subscriber {
    public final RiskManager$7 parent;

    public RiskManager$7$1(RiskManager$7 parent) {
        this.parent = parent;
    }

    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    /**
     * Receives an untyped Object, unlike the typed handleResult below.
     */
    @Override
    public native void onNext(Object result);

    public native void handleResult(RiskDisposeRiskStrategyNetResult result);
    static {
        StubApp.interface11(33156);
    }
}
