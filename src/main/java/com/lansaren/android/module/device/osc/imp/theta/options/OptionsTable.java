/*
 * Groups enums that translate between the string or number values of camera options and named
 * constants. Each getFromValue scans values() for the first constant whose stored value equals the
 * input and returns null when none does. There are two exceptions: Function maps null to NORMAL,
 * and ShootingMethod maps selfTimer to NORMAL.
 */
package com.lansaren.android.module.device.osc.imp.theta.options;

import java.util.Arrays;
import java.util.List;

public class OptionsTable {

    public enum CaptureMode {
        IMAGE(Arrays.asList("image", "interval")),
        VIDEO(Arrays.asList("_video", "video")),
        LIVE_STREAMING(Arrays.asList("_liveStreaming"));

        /**
         * Several strings can map to one mode, e.g. both image and interval give IMAGE.
         */
        private List<String> values;

        CaptureMode(List<String> values) {
            this.values = values;
        }

        public static CaptureMode getFromValue(String value) {
            for (CaptureMode captureMode : CaptureMode.values()) {
                // A null or unknown string is in no list, so the method returns null.
                if (captureMode.values.contains(value)) {
                    return captureMode;
                }
            }
            return null;
        }

        public boolean isImage() {
            return this == IMAGE ? true : false;
        }

        public boolean isLiveStreaming() {
            return this == LIVE_STREAMING ? true : false;
        }

        public boolean isVideo() {
            return this == VIDEO ? true : false;
        }
    }

    public enum ExposureProgram {
        MANUAL(1),
        AUTO(2),
        PRIORITY_APERTURE(3),
        PRIORITY_SHUTTER(4),
        PRIORITY_ISO(9);

        private Integer value;

        ExposureProgram(int value) {
            this.value = value;
        }

        public static ExposureProgram getFromValue(Integer value) {
            for (ExposureProgram exposureProgram : ExposureProgram.values()) {
                // Calls equals on the stored value, so a null argument returns null instead of
                // throwing.
                if (exposureProgram.value.equals(value)) {
                    return exposureProgram;
                }
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Function {
        NORMAL("normal"),
        SELF_TIMER("selfTimer"),
        MY_SETTING("mySetting");

        private String value;

        Function(String value) {
            this.value = value;
        }

        public static Function getFromValue(String value) {
            if (value == null) {
                // A null value is read as NORMAL, but an unknown non-null string returns null.
                return NORMAL;
            }
            for (Function function : Function.values()) {
                if (function.value.equals(value)) {
                    return function;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }

        public boolean isMySettingMode() {
            return this == MY_SETTING ? true : false;
        }

        public boolean isSelfTimerMode() {
            return this == SELF_TIMER ? true : false;
        }
    }

    public enum ShootingMethod {
        NORMAL("normal"),
        INTERVAL("interval"),
        COMPOSITE("composite"),
        SELF_TIMER("selfTimer"),
        BRACKET("bracket");

        private String value;

        ShootingMethod(String value) {
            this.value = value;
        }

        public static ShootingMethod getFromValue(String value) {
            for (ShootingMethod shootingMethod : ShootingMethod.values()) {
                if (shootingMethod.value.equals(value)) {
                    // selfTimer is reported as NORMAL, so this method never returns SELF_TIMER.
                    if (shootingMethod == SELF_TIMER) {
                        return NORMAL;
                    } else {
                        return shootingMethod;
                    }
                }
            }
            // Reached for null or unknown strings.
            return null;
        }

        public String getValue() {
            return value;
        }
    }

    public enum WhiteBalance {
        AUTO("auto"),
        DAYLIGHT("daylight"),
        SHADE("shade"),
        CLOUDINESS("cloudy-daylight"),
        INCANDESCENT_LAMP1("incandescent"),
        INCANDESCENT_LAMP2("_warmWhiteFluorescent"),
        FLUORESCENT_LAMP1("_dayLightFluorescent"),
        FLUORESCENT_LAMP2("_dayWhiteFluorescent"),
        FLUORESCENT_LAMP3("fluorescent"),
        FLUORESCENT_LAMP4("_bulbFluorescent"),
        COLOR_TEMPERATURE("_colorTemperature");

        private String value;

        WhiteBalance(String value) {
            this.value = value;
        }

        public static WhiteBalance getFromValue(String value) {
            for (WhiteBalance whiteBalance : WhiteBalance.values()) {
                // Calls equals from the constant side, so a null argument gives null. Case and the
                // leading underscore must match exactly.
                if (whiteBalance.getValue().equals(value)) {
                    return whiteBalance;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }
    }
}
