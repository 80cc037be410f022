/*
 * Describes one tracked satellite by PRN, constellation code, sky position and per-band signal
 * strength, and maps the code to a readable name.
 */
package com.lansaren.android.module.rtk.bdxt.model;

import androidx.annotation.Keep;

@Keep
public class SatelliteData {
    public int prn;           // 卫星PRN号
    public int satType;       // 卫星种类
    public int azi;           // 方位角(°)
    public int elev;          // 高度角(°)
    public int L1;            // L1频率信噪比dB·Hz
    public int L2;            // L2频率信噪比dB·Hz
    public int L5;            // L5频率信噪比dB·Hz

    // 获取卫星类型名称
    public String getSatTypeName() {
        // Code 5 and any unlisted value fall through to OTHER, e.g. 4 gives BDS and 5 gives OTHER.
        switch (satType) {
            case 1: return "GPS";
            case 2: return "GLONASS";
            case 3: return "Galileo";
            case 4: return "BDS";
            case 6: return "QZSS";
            default: return "OTHER";
        }
    }

}
