/*
 * Callback delivering an error code and the non-SSR coordinate epoch configuration.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.NosrCoordEpochInfo;

/**
 * 获取非SSR基准配置回调
 */
public interface IRtcmSDKGetNosrCoordEpochConfigCallback {
    void onNosrCoordEpochConfig(int errorCode, NosrCoordEpochInfo nosrCoordEpochInfo);
}
