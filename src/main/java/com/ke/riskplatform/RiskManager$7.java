/*
 * Click listener for a DisposeCommonDialog shown during disposal. It stores the dialog template,
 * the network and front results, the chain callback, the shared strategy result, the list of front
 * results with this step's index, and the shared boolean array. The native onClick receives an int
 * identifying what was clicked. RiskManager$7$1 holds this object as parent, so the same state is
 * available when a request it subscribes to completes.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.dispose.DisposeCommonDialog;
import com.ke.riskplatform.network.RiskControlNetResult;

import java.util.List;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$7 implements DisposeCommonDialog.OnDisposeDialogClickListener {
    /**
     * Template whose buttons the click refers to, matching the template argument of showDialog and
     * requestDialogButton.
     */
    public final RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate template;
    public final RiskControlNetResult result;
    public final RiskControlNetResult.FrontDisposeResult frontResult;
    public final ProcessDisposeRiskStrategyCallBack callBack;
    public final DisposeRiskStrategyResult strategyResult;
    public final List list;
    /**
     * Position of this front result within list, matching the index argument of disposeFront and
     * disposeNext.
     */
    public final int index;
    /**
     * Shared by reference with every step, so element writes are seen across the chain.
     */
    public final boolean[] flags;

    public RiskManager$7(RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate template, RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontResult, ProcessDisposeRiskStrategyCallBack callBack, DisposeRiskStrategyResult strategyResult, List list, int index, boolean[] flags) {
        this.template = template;
        this.result = result;
        this.frontResult = frontResult;
        this.callBack = callBack;
        this.strategyResult = strategyResult;
        this.list = list;
        this.index = index;
        this.flags = flags;
    }

    /**
     * Receives a single int, so the listener must map it back to a button of the stored template.
     */
    @Override
    public native void onClick(int which);
    static {
        StubApp.interface11(33157);
    }
}
