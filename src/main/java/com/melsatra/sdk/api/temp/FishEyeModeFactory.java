/*
 * Builds a FishEyeMode whose lens array has fishCount entries, all of the one subclass picked by
 * the lens version, each given version and type as its lens and offset versions. A version
 * matching none of the five checked types only logs an error and leaves every entry null;
 * parseOffset skips those entries and getLens returns them as null.
 */
package com.melsatra.sdk.api.temp;

import android.util.Log;

public class FishEyeModeFactory {
    /**
     * @param fishCount  相机的镜头个数
     * @param version    镜头版本
     * @param type       偏移数据的版本
     */
    public static FishEyeMode makeByVersion(int fishCount, int version, int type) {
        // A negative fishCount throws NegativeArraySizeException here.
        FishEyeLens[] lens = new FishEyeLens[fishCount];
        if (version == LENSTYPE.NANOS.getType()) {
            for (int i = 0; i < fishCount; i++) {
                lens[i] = new NanoSFishEyeLens(version, type);
            }
        } else if (version == LENSTYPE.ONEX.getType()) {
            for (int i = 0; i < fishCount; i++) {
                lens[i] = new ONEXFishEyeLens(version, type);
            }
        } else if (version == LENSTYPE.ONEXDIVING_WATER.getType()) {
            for (int i = 0; i < fishCount; i++) {
                lens[i] = new ONEXDivingWaterFishEyeLens(version, type);
            }
        } else if (version == LENSTYPE.ONEXDIVING_AIR.getType()) {
            for (int i = 0; i < fishCount; i++) {
                lens[i] = new ONEXDivingAirFishEyeLens(version, type);
            }
        } else if (version == LENSTYPE.ONEXWATERPROOF.getType()) {
            for (int i = 0; i < fishCount; i++) {
                lens[i] = new ONEXWaterProofFishEyeLens(version, type);
            }
        } else {
            Log.e("FishEyeMode", "unsupport version=" + version);
        }

        return new FishEyeMode(fishCount, lens);
    }
}
