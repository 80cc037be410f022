/*
 * Event for a camera status change, carrying the camera and the status it had before the change.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraStatusChangedEvent extends BaseEvent {
    private BaseCamera mBaseCamera;
    private BaseCamera.CameraStatus mOldCameraStatus;

    /**
     * Only the earlier status is kept; the event stores no copy of the new status, so a listener
     * that needs it must look elsewhere.
     */
    public CameraStatusChangedEvent(int eventId, BaseCamera mBaseCamera, BaseCamera.CameraStatus oldCameraStatus) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
        this.mOldCameraStatus = oldCameraStatus;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public BaseCamera.CameraStatus getOldCameraStatus() {
        return mOldCameraStatus;
    }
}
