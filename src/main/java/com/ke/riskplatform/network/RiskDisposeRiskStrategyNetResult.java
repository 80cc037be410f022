/*
 * Holds the outcome of a dispose strategy: results is one of three string codes, and riskToken and
 * captcha carry the returned values. The IRiskDisposeDataNetResultResults annotation is kept only
 * in source, so it limits which strings lint accepts where it is applied and has no effect at
 * runtime.
 */
package com.ke.riskplatform.network;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

//风控处置策略的返回结果对象
@Keep
public class RiskDisposeRiskStrategyNetResult extends RiskBaseNetResult {
    public RiskDisposeRiskStrategyData data;

    @Keep
    public static class RiskDisposeRiskStrategyData {
        public final static String RESULTS_SUCCESS = "1";
        public final static String RESULTS_FAILURE = "2";
        public final static String RESULTS_EXCEPTION = "-1";

        @Retention(RetentionPolicy.SOURCE)
        @StringDef({
                RESULTS_SUCCESS,
                RESULTS_FAILURE,
                RESULTS_EXCEPTION})
        public @interface IRiskDisposeDataNetResultResults {
        }

        /**
         * Compared as a string: "1" is success, "2" is failure and "-1" is exception, as set by
         * the constants above.
         */
        public String results; //验证结果
        public String riskToken;
        public String captcha;
    }
}
