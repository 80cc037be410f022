/*
 * Callback delivering an error code and the user's service package as ResPackInfo.
 */
package com.melvelia.sdk.core;

/**
 * 查询用户服务回调
 */
public interface IRtcmSDKQueryResPackCallback {
    void onResPack(int errorCode, ResPackInfo resPack);
}
