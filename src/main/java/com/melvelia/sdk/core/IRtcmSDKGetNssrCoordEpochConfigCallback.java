/*
 * Callback delivering an error code and the SSR coordinate epoch configuration.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.NssrCoordEpochInfo;

/**
 * 获取SSR基准配置回调
 */
public interface IRtcmSDKGetNssrCoordEpochConfigCallback {
    void onNssrCoordEpochConfig(int errorCode, NssrCoordEpochInfo coordEpochInfo);
}
