/*
 * Fixes field of view 210, blend width 20 and four nonzero map coefficients; the zero constant
 * term makes map(0) return 0.
 */
package com.melsatra.sdk.api.temp;

/**
 * Nano S 镜头
 */
public class NanoSFishEyeLens extends FishEyeLens {

    public NanoSFishEyeLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 210, 20);
        mapParams = new double[]{
                -3.7618 * Math.pow(10, -9),
                4.0165 * Math.pow(10, -7),
                -2.1462 * Math.pow(10, -5),
                1.8393 * Math.pow(10, -2),
                0,
        };
    }
}
