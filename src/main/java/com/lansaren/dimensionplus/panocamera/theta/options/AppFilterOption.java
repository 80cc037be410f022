/*
 * Lists the image filters the app can offer, each tied to the file-format type strings it
 * supports, and works out which filters apply to a given format and firmware. getEnabledList keeps
 * a filter when isEnabled matches the FileFormat type, then adds a firmware check for the two HDR
 * entries. getFromValue maps a stored value string back to a constant, and getTimeout gives the
 * capture-wait time for the selected filter.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import com.lansaren.android.module.device.osc.imp.theta.options.CameraFirmVersion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppFilterOption {

    FILTER_OFF("off", Arrays.asList("jpeg", "raw+")),
    FILTER_NR("Noise Reduction", Arrays.asList("jpeg")),
    FILTER_DR("DR Comp", Arrays.asList("jpeg", "raw+")),
    FILTER_HDR("hdr", Arrays.asList("jpeg")),
    FILTER_HH_HDR("Hh hdr", Arrays.asList("jpeg"));

    private String value;
    /**
     * Holds file-format type strings such as "jpeg" and "raw+", compared against
     * FileFormat.getType(), not device names.
     */
    private List<String> enabledDevices;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15 * 1000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR = 15 * 1000;
    public static final AppFilterOption DEFAULT_FILTER_OPTION = null;

    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;

    AppFilterOption(String val, List<String> devices) {
        value = val;
        enabledDevices = devices;
    }

    /**
     * A null value yields DEFAULT_FILTER_OPTION, which is null, while an unmatched non-null string
     * falls back to FILTER_OFF. Matching is exact and case-sensitive, so "HDR" returns FILTER_OFF.
     */
    public static AppFilterOption getFromValue(String val) {
        if (val == null) {
            return DEFAULT_FILTER_OPTION;
        }
        for (AppFilterOption filterOption : AppFilterOption.values()) {
            if (filterOption.getValue().equals(val)) {
                return filterOption;
            }
        }
        return FILTER_OFF;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled(FileFormat fileFormat) {
        return enabledDevices.contains(fileFormat.getType());
    }

    /**
     * The result follows declaration order. Example: for a "raw+" format only FILTER_OFF and
     * FILTER_DR pass isEnabled, so neither firmware check is reached.
     */
    public static List<AppFilterOption> getEnabledList(CameraFirmVersion firmVersion, FileFormat fileFormat) {
        List<AppFilterOption> list = new ArrayList<>();
        for (AppFilterOption option : AppFilterOption.values()) {
            if (option.isEnabled(fileFormat)) {
                if (option == FILTER_HDR) {
                    if (firmVersion.canSetFilterOptionHDR()) {
                        list.add(option);
                    }
                } else if (option == FILTER_HH_HDR) {
                    if (firmVersion.canSetFilterOptionHhHDR()) {
                        list.add(option);
                    }
                } else {
                    list.add(option);
                }
            }
        }
        return list;
    }

    /**
     * Compares by value string: "hdr" and "Hh hdr" wait 30000 ms, and every other filter waits
     * 15000 ms.
     */
    public int getTimeout() {
        return (FILTER_HDR.getValue().equals(value) || FILTER_HH_HDR.getValue().equals(value)) ?
                30 * 1000 : WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
    }
}
