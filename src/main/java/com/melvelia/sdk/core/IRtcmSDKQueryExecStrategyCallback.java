/*
 * Callback delivering an error code and a list of ExecStrategy items.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.ExecStrategy;

import java.util.List;

/**
 * 执行策略回调
 */
public interface IRtcmSDKQueryExecStrategyCallback {
    void onExecStrategy(int errorCode, List<ExecStrategy> execStrategyList);
}
