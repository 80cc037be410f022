/*
 * Receives the outcome of a risk-strategy disposal run as a single DisposeRiskStrategyResult
 * object.
 */
package com.ke.riskplatform;

public interface DisposeRiskStrategyCallBack {
    void onResult(DisposeRiskStrategyResult disposeRiskStrategyResult);
}
