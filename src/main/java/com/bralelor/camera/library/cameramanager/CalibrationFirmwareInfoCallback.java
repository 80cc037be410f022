/*
 * Turns a firmware-info read into a calibration-table result for the listener, storing received
 * info in the shared configure object first. A failed read clears that info and then reports
 * failure; onSuccess does nothing.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

public class CalibrationFirmwareInfoCallback implements HZCameraSettings.HZIReadFirmwareInfoCallback {

    public final HZCameraConfigure configure;
    public final HZCameraConfigure.ICalibrationTableInfoUpdated listener;

    public CalibrationFirmwareInfoCallback(HZCameraConfigure configure, HZCameraConfigure.ICalibrationTableInfoUpdated listener) {
        this.configure = configure;
        this.listener = listener;
    }

    @Override
    public void onFirmwareInfo(HZFirmwareInfoModel firmwareInfo) {
        configure.setFirmwareInfo(firmwareInfo);
        if (listener != null) {
            // The version is read back from configure after storing, so info with an empty
            // calibration version is still reported as a failure.
            if (!TextUtils.isEmpty(configure.getCalibrationVersion())) {
                listener.onCalibrationTableUpdated(configure.getCalibrationVersion());

            } else {
                listener.onCalibrationTableFailed();
            }
        }
    }

    @Override
    public void onFailure(HZCameraEvent event, int errorCode) {
        configure.clearFirmwareInfo();
        if (listener != null) {
            listener.onCalibrationTableFailed();
        }
    }

    @Override
    public void onSuccess(HZCameraEvent event) {

    }
}
