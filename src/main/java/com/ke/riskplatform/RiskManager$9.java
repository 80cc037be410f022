/*
 * Callback for a face-verification disposal step. It keeps the network result, the list of front
 * results with this step's index, the shared strategy result, the shared boolean array and the
 * chain callback. Its native onVerifyResult receives a key and a result map, and RiskManager$9$1
 * pairs this object with a key.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.dispose.DisposeFaceVerification;
import com.ke.riskplatform.network.RiskControlNetResult;

import java.util.List;
import java.util.Map;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$9 implements DisposeFaceVerification.OnDisposeFaceVerificationCallBack {
    public final RiskControlNetResult result;
    public final List list;
    /**
     * Position of this front result within list, matching the index argument of disposeFront and
     * disposeNext.
     */
    public final int index;
    public final DisposeRiskStrategyResult strategyResult;
    /**
     * Same array object the other steps hold, so an element written here is visible to the rest of
     * the chain.
     */
    public final boolean[] flags;
    public final ProcessDisposeRiskStrategyCallBack callBack;

    public RiskManager$9(RiskControlNetResult result, List list, int index, DisposeRiskStrategyResult strategyResult, boolean[] flags, ProcessDisposeRiskStrategyCallBack callBack) {
        this.result = result;
        this.list = list;
        this.index = index;
        this.strategyResult = strategyResult;
        this.flags = flags;
        this.callBack = callBack;
    }

    /**
     * The Map carries Object values, so readers must cast each entry.
     */
    @Override
    public native void onVerifyResult(String key, Map<String, Object> value);
    static {
        StubApp.interface11(33161);
    }
}
