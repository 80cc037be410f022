/*
 * Callback reporting only the error code of setting the SSR epoch.
 */
package com.melvelia.sdk.core;

/**
 * 设置SSR基准回调
 */
public interface IRtcmSDKSetNssrCoordEpochConfigCallback {
    void onNssrCoordEpochSet(int errorCode);
}
