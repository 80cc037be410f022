/*
 * Bridges a firmware info request to HZCameraManager.downloadPhotoFile, carrying the firmware
 * name, version and result callback captured at construction. Both outcomes lead to that same
 * call, so it runs whether or not firmware info arrived.
 */
package com.bralelor.camera.library.cameramanager;

import androidx.annotation.NonNull;

/**
 * 将收到的固件信息转发给 HZCameraManager
 */
public class FirmwareInfoForwarder implements HZCameraConfigure.IFirmwareInfoReceived {
    public final HZCameraManager cameraManager;
    public final String firmwareName;
    public final String firmwareVersion;
    public final HZICommandWithTimeoutResultCallback resultCallback;

    public FirmwareInfoForwarder(HZCameraManager cameraManager,
                                 String firmwareName,
                                 String firmwareVersion,
                                 HZICommandWithTimeoutResultCallback resultCallback)
    {
        this.cameraManager = cameraManager;
        this.firmwareName = firmwareName;
        this.firmwareVersion = firmwareVersion;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onFirmwareInfoReceived(@NonNull HZFirmwareInfoModel data) {
        cameraManager.downloadPhotoFile(data,
                firmwareName,
                firmwareVersion,
                resultCallback);
    }

    @Override
    public void onFirmwareInfoError(HZCameraEvent event, int code) {
        // On error the model is passed as null, so downloadPhotoFile must cope with missing
        // firmware info; the event and code are dropped.
        cameraManager.downloadPhotoFile(null,
                firmwareName,
                firmwareVersion,
                resultCallback);
    }

}
