/*
 * Stores the outcome of a firmware-info read in the shared configure object and forwards it to an
 * optional receiver. Received info is stored as is, even when null; a failed read clears it.
 */
package com.bralelor.camera.library.cameramanager;

public class ConfigureFirmwareInfoCallback implements HZFirmwareManager.HZIReadFirmwareInfoCallback {

    public final HZCameraConfigure configure;
    public final HZCameraConfigure.IFirmwareInfoReceived receiver;

    public ConfigureFirmwareInfoCallback(HZCameraConfigure configure, HZCameraConfigure.IFirmwareInfoReceived receiver) {
        this.configure = configure;
        this.receiver = receiver;
    }

    @Override
    public void onFirmwareInfo(HZFirmwareInfoModel firmwareInfo) {
        configure.setFirmwareInfo(firmwareInfo);
        if (receiver != null) {
            // A null model still counts as an error for the receiver, reported with the fixed code
            // 2008.
            if (firmwareInfo != null) {
                // Notify listener that the firmware info has been updated
                receiver.onFirmwareInfoReceived(firmwareInfo);
            } else {
                receiver.onFirmwareInfoError(HZCameraEvent.kGetFirmwareInfo, 2008);
            }
        }
    }

    @Override
    public void onFailure(HZCameraEvent event, int errorCode) {
        configure.clearFirmwareInfo();
        if (receiver != null) {
            // The event is always kGetFirmwareInfo, whatever event the failure came with; only the
            // code passes through.
            receiver.onFirmwareInfoError(HZCameraEvent.kGetFirmwareInfo, errorCode);
        }
    }

    @Override
    public void onSuccess(HZCameraEvent event) {
    }
}
