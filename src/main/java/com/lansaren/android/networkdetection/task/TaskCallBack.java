/*
 * Contract through which tasks report results, errors and progress messages.
 */
package com.lansaren.android.networkdetection.task;

// 任务回调
public interface TaskCallBack {

    void onFinished(String result);

    void onError(Exception e);

    void onUpdate(String msg);

}
