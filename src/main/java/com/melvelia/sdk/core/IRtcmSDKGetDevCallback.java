package com.melvelia.sdk.core;

/**
 * 设备信息回调
 */
public interface IRtcmSDKGetDevCallback {
}
