/*
 * Continues a photo-name query after a firmware-info read: success passes the info on and failure
 * passes null, so the query runs either way. Both fields must be set before use.
 */
package com.bralelor.camera.library.cameramanager;

import androidx.annotation.NonNull;

public class PhotoNameFirmwareCallback implements HZCameraConfigure.IFirmwareInfoReceived {

    public HZCameraManager.HZIPhotoNameObjListCallback listCallback;
    public HZCameraManager cameraManager;

    @Override
    public void onFirmwareInfoReceived(@NonNull HZFirmwareInfoModel firmwareInfo) {
        cameraManager.queryPhotoNames(firmwareInfo, listCallback);
    }

    @Override
    public void onFirmwareInfoError(HZCameraEvent event, int errorCode) {
        cameraManager.queryPhotoNames(null, listCallback);
    }
}
