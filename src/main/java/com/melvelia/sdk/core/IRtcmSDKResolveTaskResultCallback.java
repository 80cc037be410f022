/*
 * Callback delivering an error code and a task result as ResolveTaskResultInfo.
 */
package com.melvelia.sdk.core;

import com.melvelia.sdk.model.ResolveTaskResultInfo;

/**
 * 任务执行结果回调
 */
public interface IRtcmSDKResolveTaskResultCallback {
    void onTaskResult(int errorCode, ResolveTaskResultInfo resultInfo);
}
