/*
 * Command result callback that acts on neither outcome, used for the BLC mode resend; the owner
 * given to the constructor is not kept.
 */
package com.bralelor.camera.library.cameramanager;

/**
 * 忽略命令结果的回调
 */
public class IgnoringCommandCallback implements HZICommandCommonResultCallback {

    public IgnoringCommandCallback(BlcModeCorrectionCallback owner) {
    }

    @Override
    public void onFailure(HZCameraEvent event, int code) {
        CameraStateManager.getTag();
    }

    @Override
    public void onSuccess(HZCameraEvent event) {
        CameraStateManager.getTag();
    }
}
