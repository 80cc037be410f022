/*
 * Fixes field of view 196 and blend width 16, the same as the diving water lens, plus its own map
 * coefficients, highest power first.
 */
package com.melsatra.sdk.api.temp;

/**
 * ONE X 潜水壳空中镜头
 */
public class ONEXDivingAirFishEyeLens extends FishEyeLens {

    public ONEXDivingAirFishEyeLens(int lenVersion, int offsetVersion) {
        super(lenVersion, offsetVersion, 196, 16);
        mapParams = new double[]{
                -0.000000014266,
                0.0000020052,
                -0.00006860,
                0.024029,
                0,
        };
    }
}
