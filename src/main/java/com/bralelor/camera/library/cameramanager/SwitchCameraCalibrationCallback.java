/*
 * Finishes a camera switch after a calibration-table lookup: on success the reported version is
 * recorded for the camera first, and in both cases HZCameraEnv.switchCamera then runs with the
 * stored delegate.
 */
package com.bralelor.camera.library.cameramanager;

public class SwitchCameraCalibrationCallback implements HZCameraConfigure.ICalibrationTableInfoUpdated {

    public final String cameraId;
    public final HZCameraEnv.ISwitchCameraDelegate switchDelegate;

    public SwitchCameraCalibrationCallback(HZCameraEnv env, String cameraId, HZCameraEnv.ISwitchCameraDelegate switchDelegate) {
		super();
        this.cameraId = cameraId;
        this.switchDelegate = switchDelegate;
    }

    @Override
    public void onCalibrationTableUpdated(String version) {

        // The version is recorded before switching, so the switch runs with it already stored.
        HZCameraEnv.recordCameraVersion(this.cameraId, version);

        HZCameraEnv.switchCamera(this.cameraId, switchDelegate);
    }

    @Override
    public void onCalibrationTableFailed() {

        HZCameraEnv.switchCamera(this.cameraId, switchDelegate);
    }
}
