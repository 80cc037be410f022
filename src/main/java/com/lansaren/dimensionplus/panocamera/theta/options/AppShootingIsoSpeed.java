/*
 * Lists ISO sensitivities from 64 to 6400, each with the device names that can use it.
 * getEnabledList filters the constants for one device name with isEnabled, which does an exact
 * string match. The result comes back in declaration order, which is ascending ISO.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppShootingIsoSpeed {

    /**
     * Keep the constants in ascending ISO order, because getEnabledList returns them in
     * declaration order and callers get an ascending list only while that order holds.
     */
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

    private int isoSpeed;
    private List<String> enabledDevices;

    /**
     * The parameter named position holds the ISO value itself, for example 64 for ISO64.
     */
    AppShootingIsoSpeed(int position, List<String> devices) {
        isoSpeed = position;
        enabledDevices = devices;
    }

    /**
     * Example: a device name listed in the entries from ISO100 to ISO1600 but not in ISO64, ISO80
     * or the higher ones yields 13 elements, ISO100 through ISO1600. An unknown or null name
     * yields an empty list.
     */
    public static List<AppShootingIsoSpeed> getEnabledList(String deviceName) {
        List<AppShootingIsoSpeed> list = new ArrayList<>();
        for (AppShootingIsoSpeed appISO : AppShootingIsoSpeed.values()) {
            if (appISO.isEnabled(deviceName)) {
                list.add(appISO);
            }
        }
        return list;
    }

    public int getIsoSpeed() {
        return isoSpeed;
    }

    /**
     * The null guard makes a constant without a device list report false instead of throwing.
     */
    public boolean isEnabled(String deviceName) {
        if (enabledDevices == null) {
            return false;
        }
        return enabledDevices.contains(deviceName);
    }
}
