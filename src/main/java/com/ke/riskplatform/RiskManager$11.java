/*
 * Config-fetch callback that captures one collect request (key, type, params and an
 * ICollectorResultCallback) in final fields. The request's arguments therefore remain available
 * when onCompleted fires after the configuration arrives.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.ICollectorResultCallback;
import com.ke.riskplatform.collector.IFetchRiskConfigCallback;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$11 implements IFetchRiskConfigCallback {
    public final String key;
    public final String type;
    public final Map params;
    /**
     * Final destination for the collect outcome, reported as an int code and a map.
     */
    public final ICollectorResultCallback callback;

    public RiskManager$11(String key, String type, Map params, ICollectorResultCallback callback) {
        this.key = key;
        this.type = type;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public native void onCompleted();
    static {
        StubApp.interface11(33144);
    }

}
