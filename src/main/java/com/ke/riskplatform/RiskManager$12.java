/*
 * Same shape as RiskManager$11: the constructor captures key, type, params and an
 * ICollectorResultCallback so the native onCompleted can act on that one request once fetching
 * finishes.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.ICollectorResultCallback;
import com.ke.riskplatform.collector.IFetchRiskConfigCallback;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$12 implements IFetchRiskConfigCallback {
    public final String key;
    public final String type;
    /**
     * Raw Map, stored as passed without copying it in this class.
     */
    public final Map params;
    public final ICollectorResultCallback callback;

    public RiskManager$12(String key, String type, Map params, ICollectorResultCallback callback) {
        this.key = key;
        this.type = type;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public native void onCompleted();
    static {
        StubApp.interface11(33145);
    }

}
