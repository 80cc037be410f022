/*
 * Callback delivering an int result, not named errorCode, and a StarXConfig.
 */
package com.melvelia.sdk.core;

/**
 * 获取芯片配置回调
 */
public interface IRtcmSDKStarXConfigCallback {
    void onStarXConfig(int result, StarXConfig starXConfig);
}
