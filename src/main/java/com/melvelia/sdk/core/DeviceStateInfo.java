/*
 * Snapshots a device's power state (type and remaining amount) and network state (type, supplier,
 * strength, upload and download speed, loss rate) in public fields, with a toString for logging.
 */
package com.melvelia.sdk.core;

import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 设备状态信息
 */
public final class DeviceStateInfo {
    public byte powerType;
    public float powerRemain;

    public byte netType;
    public String netSupplier;
    public byte netStrength;
    public int netSpeedUpload;
    public int netSpeedDownload;
    public byte netLostRate;

    @Override
    public String toString() {
        AppMethodBeat.i(92333);
        // Byte fields print as signed decimals, so a stored 200 shows as -56.
        String result = "DeviceStateInfo{" +
            "powerType=" + powerType +
            ", powerRemain=" + powerRemain +
            ", netType=" + netType +
            ", netSupplier='" + netSupplier + '\'' +
            ", netStrength=" + netStrength +
            ", netSpeedUpload=" + netSpeedUpload +
            ", netSpeedDownload=" + netSpeedDownload +
            ", netLostRate=" + netLostRate +
            '}';
        AppMethodBeat.o(92333);
        return result;
    }
}
