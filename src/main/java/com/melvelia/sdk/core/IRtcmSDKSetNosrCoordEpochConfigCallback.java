/*
 * Callback reporting only the error code of setting the non-SSR epoch.
 */
package com.melvelia.sdk.core;

/**
 * 设置非SSR基准回调
 */
public interface IRtcmSDKSetNosrCoordEpochConfigCallback {
    void onNosrCoordEpochSet(int errorCode);
}
