/*
 * Maps a raw camera model string onto the standard model key used to pair devices with firmware
 * entries, matching it case-insensitively after trimming. Names outside the known sets come back
 * trimmed and upper-cased.
 */
package com.velvilix.camera.firmware;

import android.text.TextUtils;

public class FirmwareModelNormalizer {

    private static final String MODEL_S8 = "S8".toUpperCase();
    private static final String MODEL_XIAOHONGWU_S8 = "xiaohongwu s8".toUpperCase();
    private static final String MODEL_S9 = "S9".toUpperCase();
    private static final String MODEL_S8II = "S8II".toUpperCase();
    private static final String MODEL_LINGLONG2 = "linglong2".toUpperCase();
    private static final String MODEL_XIAOHONGWU_LINGLONG2 = "xiaohongwu linglong2".toUpperCase();
    private static final String MODEL_XIAOHONGWU_LINGDONG = "xiaohongwu lingdong".toUpperCase();
    private static final String MODEL_TRISIO_LITE2 = "trisio lite2".toUpperCase();
    private static final String MODEL_LITE2 = "lite2".toUpperCase();

    /**
     * Returns null for null or blank input. For S8, xiaohongwu s8 and S9, the result depends on
     * the first dot-separated part of the version: "1.0.3" gives S8_1, while "2.1" or an empty or
     * null version gives S8_2.
     */
    public static String normalizeModel(String model, String version) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        model = model.trim();
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        String uppModel = model.toUpperCase();
        if (uppModel.equals(MODEL_S8)
                || uppModel.equals(MODEL_XIAOHONGWU_S8)
                || uppModel.equals(MODEL_S9)) {
            String xVer = null;
            if (!TextUtils.isEmpty(version)) {
                String trimedVer = version.trim();
                if (!TextUtils.isEmpty(trimedVer)) {
                    // split takes a regex, so the dot is escaped. A version with no dot yields the
                    // whole string as its first part, so "1" alone also gives S8_1.
                    String[] verTuple = trimedVer.split("\\.");
                    if (verTuple.length >= 1) {
                        xVer = verTuple[0];
                    }
                }
            }
            if (TextUtils.isEmpty(xVer) || !xVer.equals("1")) {
                /// S8/S8_2/S9
                uppModel = "S8_2";
            } else {
                /// S8_1
                uppModel = "S8_1";
            }
        } else if (uppModel.equals(MODEL_S8II)
                || uppModel.equals(MODEL_LINGLONG2)
                || uppModel.equals(MODEL_XIAOHONGWU_LINGLONG2)) {
            /// 玲珑
            uppModel = "LINGLONG";
        } else if (uppModel.equals(MODEL_XIAOHONGWU_LINGDONG)) {
            uppModel = "LINGDONG";
        } else if (uppModel.equals(MODEL_TRISIO_LITE2)
                || uppModel.equals(MODEL_LITE2)) {
            uppModel = "TRISIO";
        }
        return uppModel;
    }
}
