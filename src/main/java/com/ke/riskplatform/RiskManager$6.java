/*
 * Listener for a DisposeMessageDialog verification-code step of the disposal chain. It captures
 * the network result, the current front result and its verification-code model, the shared
 * strategy result, the list of front results with this step's index, the shared boolean array and
 * the final callback, plus the dialog and a String array. onConfirm, onCancel and onRequestCode
 * are native and run on user action. RiskManager$6$1 and RiskManager$6$2 hold this object as
 * parent to reach the same state.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.dispose.DisposeMessageDialog;
import com.ke.riskplatform.network.RiskControlNetResult;

import java.util.List;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManager$6 implements DisposeMessageDialog.OnDisposeMessageClickListener {
    public final RiskControlNetResult result;
    public final RiskControlNetResult.FrontDisposeResult frontResult;
    /**
     * Verification-code model for this step, matching the code parameter of
     * requestVerificationCode and requestVerificationCodeSend.
     */
    public final RiskControlNetResult.FrontDisposeResult.FrontDisposeMessageVerificationCode code;
    public final DisposeRiskStrategyResult strategyResult;
    /**
     * Chain-wide completion callback, the same object passed to disposeFront and disposeNext.
     */
    public final ProcessDisposeRiskStrategyCallBack callBack;
    public final List list;
    /**
     * Position of this front result within list, matching the index argument of disposeFront and
     * disposeNext.
     */
    public final int index;
    /**
     * Same array object held by every step, so an element written here is visible to the rest of
     * the chain.
     */
    public final boolean[] flags;
    public final DisposeMessageDialog dialog;
    /**
     * An array, so its elements can be filled in after construction and shared; final fixes only
     * the array reference, not its contents.
     */
    public final String[] buttons;

    public RiskManager$6(RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontResult, RiskControlNetResult.FrontDisposeResult.FrontDisposeMessageVerificationCode code, DisposeRiskStrategyResult strategyResult, ProcessDisposeRiskStrategyCallBack callBack, List list, int index, boolean[] flags, DisposeMessageDialog dialog, String[] buttons) {
        this.result = result;
        this.frontResult = frontResult;
        this.code = code;
        this.strategyResult = strategyResult;
        this.callBack = callBack;
        this.list = list;
        this.index = index;
        this.flags = flags;
        this.dialog = dialog;
        this.buttons = buttons;
    }

    /**
     * Receives a String argument from the dialog; onCancel and onRequestCode take none.
     */
    @Override
    public native void onConfirm(String url);

    @Override
    public native void onCancel();

    @Override
    public native void onRequestCode();

    static {
        StubApp.interface11(33155);
    }
}
