/*
 * Callback delivering an error code and trial details as QueryDemoInfo.
 */
package com.melvelia.sdk.core;

/**
 * 查询试用回调
 */
public interface IRtcmSDKQueryDemoCallback {
    void onDemoQueried(int errorCode, QueryDemoInfo demoInfo);
}
