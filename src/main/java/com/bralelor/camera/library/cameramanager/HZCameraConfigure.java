/*
 * Caches the camera's firmware information for the process and derives the calibration table
 * version from it. fetchFirmwareInfo answers from the cache when it is filled and otherwise asks
 * the HZFirmwareManager singleton through a callback object, while fetchCalibrationTable always
 * asks the manager. setFirmwareInfo fills both fields and clearFirmwareInfo empties them; the
 * connector clears them on every disconnect, so cached values only last for one connection.
 */
package com.bralelor.camera.library.cameramanager;

import androidx.annotation.NonNull;

public class HZCameraConfigure {
    public interface IFirmwareInfoReceived {
        void onFirmwareInfoReceived(@NonNull HZFirmwareInfoModel info);
        void onFirmwareInfoError(HZCameraEvent event, int error);
    }

    public interface ICalibrationTableInfoUpdated {
        void onCalibrationTableUpdated(String newVersion);
        void onCalibrationTableFailed();
    }

    public static HZCameraConfigure instance = null;
    public String calibrationVersion = null;
    public HZFirmwareInfoModel firmwareInfo = null;

    public static HZCameraConfigure getInstance() {
        synchronized (HZCameraConfigure.class) {
            if (instance == null) {
                instance = new HZCameraConfigure();
            }
        }

        return instance;
    }

    public String getCalibrationVersion() {
        return calibrationVersion;
    }

    public void fetchCalibrationTable(final ICalibrationTableInfoUpdated receiver) {
        HZFirmwareManager manager = HZFirmwareManager.getInstance();
        manager.readFirmwareInfo(new CalibrationFirmwareInfoCallback(this, receiver));
    }

    public void fetchFirmwareInfo(final IFirmwareInfoReceived receiver) {
        // A null receiver is ignored and no firmware request is made.
        if (receiver == null) {
            return;
        }

        // Cached info is delivered synchronously on the calling thread; otherwise the reply
        // arrives later through ConfigureFirmwareInfoCallback.
        if (firmwareInfo != null) {
            receiver.onFirmwareInfoReceived(firmwareInfo);
            return;
        }

        requestFirmwareInfo(receiver);
    }

    public synchronized void setFirmwareInfo(HZFirmwareInfoModel info) {
        firmwareInfo = info;
        if (firmwareInfo != null) {
            // calibrationVersion mirrors calibrationFile, and HZCameraEnv reads it to decide
            // whether a camera switch must fetch the calibration table first.
            calibrationVersion = firmwareInfo.calibrationFile;
            String messageText = "Update latest calibration table version: " + calibrationVersion;
        }
    }

    public synchronized void clearFirmwareInfo() {
        firmwareInfo = null;
        calibrationVersion = null;
    }

    public void requestFirmwareInfo(final IFirmwareInfoReceived receiver) {
        HZFirmwareManager manager = HZFirmwareManager.getInstance();
        manager.readFirmwareInfo(new ConfigureFirmwareInfoCallback(this, receiver));
    }

    public HZFirmwareInfoModel peekFirmwareInfo() {
        return firmwareInfo;
    }
}
