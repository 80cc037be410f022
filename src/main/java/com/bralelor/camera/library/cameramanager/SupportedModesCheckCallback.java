/*
 * Receives the supported photo modes. When more than one is reported, it reads the camera state
 * with a BlcModeCorrectionCallback, which uses this object's photo mode manager and device to
 * resend BLC mode.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.connection.DeviceConnector;

import java.util.ArrayList;

/**
 * BLC拍照模式支持矫正
 */
public class SupportedModesCheckCallback implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    public final CameraStateManager stateManager;
    public final HZCameraTakingPhotoModeManager photoModeManager;
    public final DeviceConnector device;

    public SupportedModesCheckCallback(CameraStateManager stateManager, HZCameraTakingPhotoModeManager photoModeManager, DeviceConnector device) {
        this.stateManager = stateManager;
        this.photoModeManager = photoModeManager;
        this.device = device;
    }

    @Override
    public void onModesResult(ArrayList<Integer> snapTypes) {
        // A null list, or one with zero or one mode such as [1], skips the state read.
        if (snapTypes != null && snapTypes.size() > 1) {
            // More than one mode is supported: read the camera state to correct the mode.
            stateManager.readCameraState(new BlcModeCorrectionCallback(this), device);
        }
    }
}
