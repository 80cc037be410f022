package com.ke.riskplatform.network;

/** Answer of the risk-data (gather) request. */
public class RiskDataNetResult extends RiskBaseNetResult {
}
