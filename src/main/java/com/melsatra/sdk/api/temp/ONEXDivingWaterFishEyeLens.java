/*
 * Uses the same field of view 196 and blend width 16 as the diving air lens, with its own map
 * coefficients from the fourth power down.
 */
package com.melsatra.sdk.api.temp;

/**
 * ONE X 潜水壳水中镜头
 */
public class ONEXDivingWaterFishEyeLens extends FishEyeLens {

    public ONEXDivingWaterFishEyeLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 196, 16);
        mapParams = new double[]{
                -0.000000017215,
                0.0000022326,
                -0.000070571,
                0.0256,
                0,
        };
    }
}
