/*
 * rx Subscriber for the config fetch. It holds the IFetchRiskConfigCallback to notify and a list
 * supplied at construction. onNext gets the raw Object, and handleResult takes the typed
 * RiskConfigNetResult.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.IFetchRiskConfigCallback;
import com.ke.riskplatform.network.RiskConfigNetResult;

import java.util.List;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$3 extends Subscriber {
    public final IFetchRiskConfigCallback callback;
    /**
     * Raw List stored as given; its element type is unchecked.
     */
    public final List list;

    static {
        StubApp.interface11(33149);
    }

    public RiskManager$3(IFetchRiskConfigCallback callback, List list) {
        this.callback = callback;
        this.list = list;
    }

    @Override
    public native void onCompleted();

    /**
     * Under the rx contract, onError ends the stream, so the stored callback can only be notified
     * from here on that path.
     */
    @Override
    public native void onError(Throwable throwable);

    @Override
    public native void onNext(Object riskConfigNetResult);

    public native void handleResult(RiskConfigNetResult result);
}
