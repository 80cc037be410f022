/*
 * Subscriber for a RiskManager$8 captcha step. Its parent field is neither final nor set by a
 * constructor, so it is null unless assigned after creation. The handlers reach the chain state
 * through it.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDisposeRiskStrategyNetResult;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$8$1 extends Subscriber {
    /**
     * Must be assigned before any handler dereferences it.
     */
    public RiskManager$8 parent;

    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    @Override
    public native void onNext(Object result);
    static {
        StubApp.interface11(33158);
    }
    public native void handleResult(RiskDisposeRiskStrategyNetResult riskResult);

}
