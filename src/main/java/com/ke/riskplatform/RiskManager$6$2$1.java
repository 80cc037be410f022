/*
 * Subscriber tied to a RiskManager$6$2 picture-captcha step. Its parent field is public, not
 * final, and the class has no constructor, so parent stays null until assigned directly.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDisposeRiskStrategyNetResult;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$6$2$1 extends Subscriber {
    /**
     * Must be set before a handler reads through it, or the read throws NullPointerException.
     */
    public RiskManager$6$2 parent;

    static {
        StubApp.interface11(33153);
    }
    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    @Override
    public native void onNext(Object riskDisposeRiskStrategyNetResult);

    public native void handleResult(RiskDisposeRiskStrategyNetResult result);
}
