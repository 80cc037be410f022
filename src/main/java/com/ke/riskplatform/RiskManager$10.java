/*
 * rx Subscriber for one gather request. It keeps the request's params, key and type together with
 * the caller's GatherRiskDataCallBack, so its native handlers have everything needed to answer
 * through onGathered. onNext receives an untyped Object, while handleResult takes the typed
 * RiskDataNetResult.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.network.RiskDataNetResult;

import java.util.Map;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$10 extends Subscriber {
    public final Map params;
    /**
     * Caller's callback, kept so that both a success path and an error path can report to it.
     */
    public final GatherRiskDataCallBack callBack;
    public final String key;
    public final String type;

    public RiskManager$10(Map params, GatherRiskDataCallBack callBack, String key, String type) {
        this.params = params;
        this.callBack = callBack;
        this.key = key;
        this.type = type;
    }

    @Override
    public native void onCompleted();

    @Override
    public native void onError(Throwable throwable);

    /**
     * Under the rx contract, onNext may be followed by onCompleted, whereas onError ends the
     * stream and no onCompleted follows.
     */
    @Override
    public native void onNext(Object riskDataNetResult);

    public native void handleResult(RiskDataNetResult result);

    static {
        StubApp.interface11(33143);
    }
}
