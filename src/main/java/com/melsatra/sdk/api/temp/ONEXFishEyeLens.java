/*
 * Fixes field of view 200, blend width 18 and the map coefficients from the fourth power to the
 * constant, which is zero.
 */
package com.melsatra.sdk.api.temp;

/**
 * ONE X 镜头
 */
public class ONEXFishEyeLens extends FishEyeLens {

    public ONEXFishEyeLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion,200,18);
        mapParams = new double[]{
                -0.000000014576,
                0.0000020846,
                -0.000074557,
                0.024134,
                0,
        };
    }
}
