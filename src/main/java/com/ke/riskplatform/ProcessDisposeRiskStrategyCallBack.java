package com.ke.riskplatform;

/** Told when a disposal run of RiskManager has gone through its steps. */
public interface ProcessDisposeRiskStrategyCallBack {
    void onCompleted();
}
