/*
 * Carries one disposal outcome as public mutable fields: the list of disposal types applied and
 * the strategy code for this run.
 */
package com.ke.riskplatform;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DisposeRiskStrategyResult {
    // 处置策略
    public List<String> disposeTypes;
    // 本次处置策略的code码
    public String strategyCode;

    /**
     * Marker annotation with no members; with SOURCE retention it is dropped at compile time and
     * leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IDisposeRiskStrategyResultResults {

    }
}
