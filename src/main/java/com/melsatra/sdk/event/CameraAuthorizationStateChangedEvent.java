/*
 * Event carrying the camera whose authorization state changed, plus an int state given at
 * construction; neither value can change afterwards because there are no setters.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraAuthorizationStateChangedEvent extends BaseEvent {
    private BaseCamera mBaseCamera;
    private int mState;

    public CameraAuthorizationStateChangedEvent(int eventId, BaseCamera mBaseCamera, int state) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
        mState = state;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public int getState() {
        return mState;
    }
}
