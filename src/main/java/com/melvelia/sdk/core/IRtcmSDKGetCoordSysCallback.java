/*
 * Callback delivering an error code together with a CoordSysInfo.
 */
package com.melvelia.sdk.core;

/**
 * 获取坐标系回调
 */
public interface IRtcmSDKGetCoordSysCallback {
    void onCoordSys(int errorCode, CoordSysInfo coordSysInfo);
}
