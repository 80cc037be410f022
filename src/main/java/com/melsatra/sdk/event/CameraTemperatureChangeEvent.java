/*
 * Event signalling a camera temperature change; it carries only the camera, so no reading is part
 * of the event.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraTemperatureChangeEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraTemperatureChangeEvent(int eventId, BaseCamera mBaseCamera) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
