package com.velvilix.camera.photoprocessor;

/**
 * Loads the calibration info of one camera for the photo processor.
 */
public interface HZICameraInfoLoader {

    void loadCameraInfo(String cameraKey, String cameraId, LoadedCallback listener);

    interface LoadedCallback {

        void onLoadCameraInfoSucceed(String cameraKey, String cameraId);

        void onLoadCameraInfoFailed(String cameraKey, int errorCode);
    }
}
