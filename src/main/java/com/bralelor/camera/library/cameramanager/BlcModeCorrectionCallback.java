/*
 * Receives the camera state read after a supported-modes check and, when the camera is not in
 * normal photo mode, sends BLC mode again through the parent's photo mode manager and device; the
 * state read's success and failure lead to no further action.
 */
package com.bralelor.camera.library.cameramanager;

/**
 * BLC 模式的矫正回调
 */
public class BlcModeCorrectionCallback implements HZCameraSettings.HZIReadCameraStateCallback {
    public final SupportedModesCheckCallback parent;

    public BlcModeCorrectionCallback(SupportedModesCheckCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(HZCameraEvent event, int code) {
        CameraStateManager.getTag();
    }

    @Override
    public void onSuccess(HZCameraEvent event) {
        CameraStateManager.getTag();
    }

    @Override
    public void onCameraState(HZCameraStateModel info) {
        // Not in normal mode: set the BLC mode again.
        if (info != null && info.takingPhotoMode != HZCameraStateModel.HZTakingPhotoMode.kNormal) {
            // The resend reports to an IgnoringCommandCallback, so its outcome reaches no caller.
            this.parent.photoModeManager.setTakingPhotoMode(HZCameraStateModel.HZTakingPhotoMode.kBLC,
                    new IgnoringCommandCallback(this), this.parent.device);
        }
    }
}
