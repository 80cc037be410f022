/*
 * Callback delivering an error code, a task id string and a ResolveTaskSubInfo.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.ResolveTaskSubInfo;

/**
 * 任务提交回调
 */
public interface IRtcmSDKResolveTaskSubCallback {
    void onTaskSubmitted(int errorCode, String taskId, ResolveTaskSubInfo subInfo);
}
