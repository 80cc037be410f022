/*
 * Lists the still-capture filter choices and decides which ones can be offered. Each constant
 * carries its string value and the file format types it works with. getEnabledList keeps a
 * constant only if the current format's type is in that list and, for the two HDR constants, only
 * if cameraFirmVersion allows it. getFromValue maps a string back to a constant, and getTimeout
 * gives a longer wait for the HDR ones.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum AppFilterOption {
    /**
     * Off.
     */
    FILTER_OFF("off", Arrays.asList("jpeg", "raw+")),
    /**
     * Noise Reduction.
     */
    FILTER_NR("Noise Reduction", Arrays.asList("jpeg")),
    /**
     * DR Comp.
     */
    FILTER_DR("DR Comp", Arrays.asList("jpeg", "raw+")),
    /**
     * HDR.
     */
    FILTER_HDR("hdr", Arrays.asList("jpeg")),
    /**
     * Hh HDR.
     */
    FILTER_HH_HDR("Hh hdr", Arrays.asList("jpeg"));

    private static final int MILLISECOND_CONVERT_PARAMETER = 1000;
    /**
     * デフォルトのタイムアウト時間.
     */
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT = 15000;
    private static final int WAIT_CAPTURE_COMPLETE_TIMEOUT_HDR = 15000;

    public static final AppFilterOption DEFAULT_FILTER_OPTION = null;

    private String value;
    /**
     * Holds file format type strings such as jpeg or raw+, which isEnabled compares with
     * FileFormat.getType().
     */
    private List<String> enabledDevices;

    AppFilterOption(String value, List<String> enabledDevices) {
        this.value = value;
        this.enabledDevices = enabledDevices;
    }

    /**
     * filter optionのリストを取得.
     * 接続しているカメラごとにFirmVersionを取得しているのでそれと比較して有効なFilterのリストを返す
     *
     * @return 有効なFilterリスト
     */
    public static List<AppFilterOption> getEnabledList(CameraFirmVersion cameraFirmVersion, FileFormat fileFormat) {
        List<AppFilterOption> enabledList = new ArrayList<>();
        for (AppFilterOption option : values()) {
            // The format check runs first, so with a raw+ format only FILTER_OFF and FILTER_DR can
            // pass, whatever the firmware allows.
            if (!option.isEnabled(fileFormat)) {
                continue;
            }

            if (option == FILTER_HDR) {
                // cameraFirmVersion is consulted only for the two HDR constants that passed the
                // format check.
                if (cameraFirmVersion.canSetFilterOptionHDR()) {
                    enabledList.add(option);
                }
            } else if (option == FILTER_HH_HDR) {
                if (cameraFirmVersion.canSetFilterOptionHhHDR()) {
                    enabledList.add(option);
                }
            } else {
                enabledList.add(option);
            }
        }
        return enabledList;
    }

    public static AppFilterOption getFromValue(String value) {
        // A null value yields DEFAULT_FILTER_OPTION, which is null, not FILTER_OFF.
        if (value == null) {
            return DEFAULT_FILTER_OPTION;
        }
        AppFilterOption[] values = AppFilterOption.values();
        for (int i = 0; i < values.length; i++) {
            if (values[i].getValue().equals(value)) {
                return values[i];
            }
        }
        // Reached for any non-null string that matches no constant, e.g. "HDR" in upper case,
        // because equals is case-sensitive.
        return FILTER_OFF;
    }

    /**
     * Compares by string value: hdr and Hh hdr give 30000, and every other filter gives 15000.
     */
    public int getTimeout() {
        if (FILTER_HDR.getValue().equals(value) || FILTER_HH_HDR.getValue().equals(value)) {
            return 30000;
        } else {
            return WAIT_CAPTURE_COMPLETE_TIMEOUT_DEFAULT;
        }
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled(FileFormat fileFormat) {
        return enabledDevices.contains(fileFormat.getType());
    }
}
