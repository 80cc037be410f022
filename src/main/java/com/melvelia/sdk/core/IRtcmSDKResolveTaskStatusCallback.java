/*
 * Callback delivering an error code and a task status as ResolveTaskStatusInfo.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.ResolveTaskStatusInfo;

/**
 * 任务状态回调
 */
public interface IRtcmSDKResolveTaskStatusCallback {
    void onTaskStatus(int errorCode, ResolveTaskStatusInfo statusInfo);
}
