/*
 * Event naming the camera whose battery was updated; the camera is set once in the constructor and
 * read through the getter.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraBatteryUpdateEvent extends BaseEvent {
    private BaseCamera mBaseCamera;

    public CameraBatteryUpdateEvent(int eventId, BaseCamera mBaseCamera) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }
}
