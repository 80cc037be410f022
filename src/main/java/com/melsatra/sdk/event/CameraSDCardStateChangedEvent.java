/*
 * Event for an SD card state change on a camera, carrying the camera and one int state.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraSDCardStateChangedEvent extends BaseEvent {
    private BaseCamera mBaseCamera;
    private int mOldState;

    public CameraSDCardStateChangedEvent(int eventId, BaseCamera mBaseCamera, int state) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
        // The constructor's state argument is what getOldState returns; the event keeps no
        // separate new state.
        this.mOldState = state;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public int getOldState() {
        return mOldState;
    }
}
