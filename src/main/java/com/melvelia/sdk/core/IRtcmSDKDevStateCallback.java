package com.melvelia.sdk.core;

/**
 * 设备状态回调
 */
public interface IRtcmSDKDevStateCallback {
}
