/*
 * LJVerificationViewCallback for a picture-captcha slide step. It keeps the
 * DisposePictureCaptchaDialog and the slide model together with the chain values that disposeFront
 * and disposeNext take: network result, front result, shared strategy result, list of front
 * results, position, shared boolean array and callback. Every field is final and set once in the
 * constructor.
 */
package com.ke.riskplatform;

import com.ke.riskplatform.dispose.DisposePictureCaptchaDialog;
import com.ke.riskplatform.network.RiskControlNetResult;
import com.cydetec.sdk.verification.LJVerificationViewCallback;

import java.util.List;

public class RiskManager$8 implements LJVerificationViewCallback {
    public final DisposePictureCaptchaDialog dialog;
    public final ProcessDisposeRiskStrategyCallBack callBack;
    public final RiskControlNetResult result;
    public final RiskControlNetResult.FrontDisposeResult frontResult;
    /**
     * Slide-captcha model for this step, kept with the dialog that shows it.
     */
    public final RiskControlNetResult.FrontDisposeResult.FrontDisposePictureCaptchaSlide slide;
    public final DisposeRiskStrategyResult strategyResult;
    public final List list;
    /**
     * Position of this front result within list, as passed to disposeFront and disposeNext.
     */
    public final int index;
    /**
     * Same array object the other steps hold, so element writes are shared across the chain.
     */
    public final boolean[] flags;

    public RiskManager$8(DisposePictureCaptchaDialog dialog, ProcessDisposeRiskStrategyCallBack callBack, RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontResult, RiskControlNetResult.FrontDisposeResult.FrontDisposePictureCaptchaSlide slide, DisposeRiskStrategyResult strategyResult, List list, int index, boolean[] flags) {
        this.dialog = dialog;
        this.callBack = callBack;
        this.result = result;
        this.frontResult = frontResult;
        this.slide = slide;
        this.strategyResult = strategyResult;
        this.list = list;
        this.index = index;
        this.flags = flags;
    }
}
