/*
 * Receives a camera check's result: success, or failure with an error code.
 */
package com.melsatra.sdk.camera.check;

/**
 * 检查回调接口
 */
public interface ICheckCallback {

    void onCheckSuccess();

    void onCheckFail(int errorCode);

}
