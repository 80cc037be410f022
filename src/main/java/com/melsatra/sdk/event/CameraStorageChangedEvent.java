/*
 * Event signalling that a camera's storage changed; it holds only the camera, with no detail of
 * what changed.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraStorageChangedEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraStorageChangedEvent(int eventId, BaseCamera mBaseCamera) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
