/*
 * Runs a check on a camera and reports the outcome through the given callback.
 */
package com.melsatra.sdk.camera.check;

import com.melsatra.sdk.camera.BaseCamera;

/**
 * 相机检查接口
 */
public interface ICameraCheck {

    void startCheck(BaseCamera camera, ICheckCallback callback);

}
