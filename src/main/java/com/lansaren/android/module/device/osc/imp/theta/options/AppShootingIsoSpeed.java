/*
 * Lists the ISO values that can be offered and, for each, the device names that support it.
 * getEnabledList filters the constants by device name and returns them in declaration order, which
 * is ascending ISO, so callers get a sorted list for a given camera.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppShootingIsoSpeed {
    ISO64(64, Arrays.asList("RICOH THETA V", "RICOH THETA SC2")),
    ISO80(80, Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO100(100, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO125(125, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO160(160, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO200(200, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO250(250, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO320(320, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO400(400, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO500(500, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO640(640, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO800(800, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1000(1000, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1250(1250, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO1600(1600, Arrays.asList("RICOH THETA S", "RICOH THETA SC", "RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO2000(2000, Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO2500(2500, Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO3200(3200, Arrays.asList("RICOH THETA V", "RICOH THETA Z1", "RICOH THETA SC2")),
    ISO4000(4000, Arrays.asList("RICOH THETA Z1")),
    ISO5000(5000, Arrays.asList("RICOH THETA Z1")),
    ISO6400(6400, Arrays.asList("RICOH THETA Z1"));

    /**
     * The ISO number itself, e.g. 400 for ISO400.
     */
    private int isoSpeed;
    /**
     * Device names, compared by exact string equality in isEnabled.
     */
    private List<String> enabledDevices;

    AppShootingIsoSpeed(int isoSpeed, List<String> enabledDevices) {
        this.isoSpeed = isoSpeed;
        this.enabledDevices = enabledDevices;
    }

    public static List<AppShootingIsoSpeed> getEnabledList(String deviceName) {
        List<AppShootingIsoSpeed> list = new ArrayList<>();
        // Example: a name listed from ISO100 through ISO1600 and nowhere else gives 13 entries,
        // 100 up to 1600. An unknown or null name gives an empty list.
        for (AppShootingIsoSpeed speed : values()) {
            if (speed.isEnabled(deviceName)) {
                list.add(speed);
            }
        }
        return list;
    }

    public int getIsoSpeed() {
        return isoSpeed;
    }

    public boolean isEnabled(String deviceName) {
        // Guard for a null list: such a constant is treated as supported by no device.
        if (enabledDevices == null) {
            return false;
        }
        return enabledDevices.contains(deviceName);
    }
}
