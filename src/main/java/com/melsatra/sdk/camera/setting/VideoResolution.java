/*
 * Plain mutable holder that pairs a frame rate with a frame width and height.
 */
package com.melsatra.sdk.camera.setting;

public class VideoResolution {

    public VideoResolution(int fps, int width, int height) {
        this.mFps = fps;
        this.mWidth = width;
        this.mHeight = height;
    }

    public int mFps;
    public int mWidth;
    public int mHeight;
}
