/*
 * Fixes field of view 190, blend width 13 and the map coefficients; for incident 0, map returns
 * the zero constant term.
 */
package com.melsatra.sdk.api.temp;

/**
 * ONE X 防水镜
 */
public class ONEXWaterProofFishEyeLens extends FishEyeLens {

    public ONEXWaterProofFishEyeLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 190, 13);
        mapParams = new double[]{
                -0.000000014809,
                0.0000018402,
                -0.000059584,
                0.023693,
                0,
        };
    }
}
