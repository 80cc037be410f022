/*
 * Plain holder for a crop rectangle, offscreen size and field-of-view range.
 */
package com.melsatra.arvbmg.dollyzoom;

public class DollyZoomInfo {
    public float[] rectF;
    public int offscreenWidth;
    public int offscreenHeight;
    public float currentFov;
    public float minFov;
    public float maxFov;
}
