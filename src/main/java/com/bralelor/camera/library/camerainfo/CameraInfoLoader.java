/*
 * Requests a camera's calibration table through the shared camera manager and reports the outcome
 * to a listener. loadCameraInfo stores the key, camera id and listener, then passes itself as the
 * result callback; onSuccess and onFailure read those stored fields to tell the listener which
 * request finished.
 */
package com.bralelor.camera.library.camerainfo;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZICommandCommonResultCallback;
import com.velvilix.camera.photoprocessor.HZICameraInfoLoader;

public class CameraInfoLoader implements HZICameraInfoLoader, HZICommandCommonResultCallback {
    public String cameraId = "";
    public String tag = "HZCameraInfoLoader";

    public LoadedCallback listener;
    public String cameraKey = "";

    @Override
    public void onFailure(HZCameraEvent event, int code) {
        listener.onLoadCameraInfoFailed(cameraKey, code);
    }

    @Override
    public void onSuccess(HZCameraEvent event) {
        listener.onLoadCameraInfoSucceed(cameraKey, cameraId);
    }

    @Override
    public void loadCameraInfo(String cameraKey, String cameraId, LoadedCallback listener) {
        this.cameraId = cameraId;
        this.listener = listener;
        HZCameraManager manager = HZCameraManager.getInstance();
        this.cameraKey = cameraKey;
        // All three fields are set before this call because the result callbacks read them; a
        // second load on the same instance overwrites them, so the fields describe only the latest
        // request.
        manager.requestCalibrationTable(this.cameraId, cameraKey, this);
    }

}
