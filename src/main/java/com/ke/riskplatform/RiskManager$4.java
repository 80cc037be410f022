/*
 * Links collecting to gathering. As an ICollectorResultCallback it receives an int code and the
 * collected map, and it holds the key, type, appId and GatherRiskDataCallBack of the originating
 * gather call for use in its native onCollectResult.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.collector.ICollectorResultCallback;

import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$4 implements ICollectorResultCallback {
    public final String key;
    public final String type;
    public final String appId;
    public final GatherRiskDataCallBack callBack;

    static {
        StubApp.interface11(33150);
    }

    public RiskManager$4(String key, String type, String appId, GatherRiskDataCallBack callBack) {
        this.key = key;
        this.type = type;
        this.appId = appId;
        this.callBack = callBack;
    }

    /**
     * The code and map come from the collector; key, type and appId come from the stored fields.
     */
    @Override
    public native void onCollectResult(int code, Map<String, Object> params);
}
