/*
 * Sets the camera's photo mode once the supported modes are known. The requested mode is mapped to
 * a numeric value and sent as a photo type command, through a common handler wrapping the caller's
 * callback. When no value can be chosen, it fails with code 2010. The photo mode manager passed to
 * the constructor is not stored.
 */
package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.command.CommonCommandHandler;
import com.bralelor.camera.library.command2.TakePhotoTypeCommand;
import com.bralelor.camera.library.connection.DeviceConnector;

import java.util.ArrayList;

/**
 * 设置拍照模式
 */
public class TakingPhotoModeSetter implements HZCameraTakingPhotoModeManager.ISupportedTakingPhotoModesResult {
    public final HZCameraStateModel.HZTakingPhotoMode mode;
    public final HZICommandCommonResultCallback callback;
    public final DeviceConnector device;

    public TakingPhotoModeSetter(HZCameraTakingPhotoModeManager photoModeManager,
                                 HZCameraStateModel.HZTakingPhotoMode mode,
                                 HZICommandCommonResultCallback callback, DeviceConnector device) {
        this.mode = mode;
        this.callback = callback;
        this.device = device;
    }

    @Override
    public void onModesResult(ArrayList<Integer> snapTypes) {
        // 1. Parse the requested photo mode value.
        int photoMode = -1;
        // BLC needs a mode besides 1 and uses the last list entry, so [1, 3] gives 3 and [5] gives
        // 5. A list of only [1], an empty list or a null list fails.
        if (mode == HZCameraStateModel.HZTakingPhotoMode.kBLC) {
            // BLC
            if ((snapTypes != null)
                    && ((snapTypes.contains(Integer.valueOf(1)) && snapTypes.size() > 1)
                        || (!snapTypes.contains(Integer.valueOf(1)) && snapTypes.size() > 0))) {
                ArrayList<Integer> list = new ArrayList<>(snapTypes);
                photoMode = list.get(list.size() - 1);
            }
        } else if (mode == HZCameraStateModel.HZTakingPhotoMode.kNormal) {
            // Normal
            photoMode = 1;
        }
        // A requested mode other than BLC or normal also leaves -1 and fails the same way.
        if (photoMode == -1) {
            callback.onFailure(HZCameraEvent.kSetTakingPhotoMode, 2010);
            return;
        }

        // 2. Send the photo mode value to the device.
        TakePhotoTypeCommand command = new TakePhotoTypeCommand(photoMode);
        CommonCommandHandler handler = new CommonCommandHandler(callback);
        device.sendCommand(command, handler);
    }
}
