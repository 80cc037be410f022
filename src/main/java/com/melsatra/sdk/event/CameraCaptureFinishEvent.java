/*
 * Event reporting a finished capture, holding the camera and the type of capture it made.
 */
package com.melsatra.sdk.event;

import com.melsatra.sdk.camera.BaseCamera;

public class CameraCaptureFinishEvent extends BaseEvent {

    private BaseCamera mBaseCamera;
    private BaseCamera.CaptureType mCaptureType;

    /**
     * The argument order differs from the other camera events: the capture type comes before the
     * camera, so callers must not swap them.
     */
    public CameraCaptureFinishEvent(int eventId, BaseCamera.CaptureType captureType, BaseCamera mBaseCamera) {
        super(eventId);
        this.mBaseCamera = mBaseCamera;
        this.mCaptureType = captureType;
    }

    public BaseCamera getBaseCamera() {
        return mBaseCamera;
    }

    public BaseCamera.CaptureType getCaptureType() {
        return mCaptureType;
    }
}
