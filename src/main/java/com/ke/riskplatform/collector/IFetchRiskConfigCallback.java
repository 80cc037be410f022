package com.ke.riskplatform.collector;

/** Told when RiskManager.fetchRiskConfig has finished. */
public interface IFetchRiskConfigCallback {
    void onCompleted();
}
