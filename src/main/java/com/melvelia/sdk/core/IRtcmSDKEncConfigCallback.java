/*
 * Callback delivering an error code and the encrypted configuration as raw bytes.
 */
package com.melvelia.sdk.core;

/**
 * 加密配置回调
 */
public interface IRtcmSDKEncConfigCallback {
    void onEncConfig(int errorCode, byte[] encConfig);
}
