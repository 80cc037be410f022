package com.lansaren.android.module.pan.vedio.scalable;

/**
 * Width and height in pixels of the view or of the video.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
