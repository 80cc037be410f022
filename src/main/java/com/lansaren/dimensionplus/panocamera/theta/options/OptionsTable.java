/*
 * Groups the enums that map option strings or numeric codes to constants. Each getFromValue scans
 * values() in declaration order and returns null when nothing matches; Function and ShootingMethod
 * have extra rules on their own lookups.
 */
package com.lansaren.dimensionplus.panocamera.theta.options;

import java.util.Arrays;
import java.util.List;

public class OptionsTable {

	public enum Function {
		NORMAL("normal"),
		SELF_TIMER("selfTimer"),
		MY_SETTING("mySetting");
		private String value;

		Function(String stringType) {
			value = stringType;
		}

		/**
		 * Null maps to NORMAL, but an unknown string returns null.
		 */
		public static Function getFromValue(String val) {
			if (val == null) {
				return NORMAL;
			}
			for (Function function: Function.values()) {
				if (function.value.equals(val)) {
					return function;
				}
			}
			return null;
		}

		public String getValue() {
			return value;
		}


		public boolean isSelfTimerMode() {
			return this == SELF_TIMER;
		}

		public boolean isMySettingMode() {
			return this == MY_SETTING;
		}
	}

	public enum CaptureMode {
		/**
		 * Several strings can map to one mode, so both "image" and "interval" resolve to IMAGE.
		 * Null matches no list, so getFromValue returns null.
		 */
		IMAGE(Arrays.asList("image", "interval")),
		VIDEO(Arrays.asList("_video", "video")),
		LIVE_STREAMING(Arrays.asList("_liveStreaming"));
		private List<String> values;

		CaptureMode(List<String> finals) {
			values = finals;
		}

		public static CaptureMode getFromValue(String val) {
			for (CaptureMode mode: CaptureMode.values()) {
				if (mode.values.contains(val)) {
					return mode;
				}
			}
			return null;
		}

		public boolean isImage() {
			return this == IMAGE;
		}

		public boolean isVideo() {
			return this == VIDEO;
		}

		public boolean isLiveStreaming() {
			return this == LIVE_STREAMING;
		}
	}

	public enum ShootingMethod {
		NORMAL("normal"),
		INTERVAL("interval"),
		COMPOSITE("composite"),
		SELF_TIMER("selfTimer"),
		BRACKET("bracket");
		private String value;

		ShootingMethod(String stringType) {
			value = stringType;
		}

		public String getValue() {
			return value;
		}

		/**
		 * "selfTimer" resolves to NORMAL, so SELF_TIMER is never returned. Null or unknown input
		 * returns null.
		 */
		public static ShootingMethod getFromValue(String val) {
			for (ShootingMethod method: ShootingMethod.values()) {
				if (method.value.equals(val)) {
					return method == SELF_TIMER ? NORMAL : method;
				}
			}
			return null;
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

		WhiteBalance(String val) {
			value = val;
		}

		/**
		 * Matching is exact, so null or any spelling not listed returns null.
		 */
		public static WhiteBalance getFromValue(String val) {
			for (WhiteBalance whiteBalance: WhiteBalance.values()) {
				if (whiteBalance.getValue().equals(val)) {
					return whiteBalance;
				}
			}
			return null;
		}

		public String getValue() {
			return value;
		}

	}

	public enum ExposureProgram {
		MANUAL(1),
		AUTO(2),
		PRIORITY_APERTURE(3),
		PRIORITY_SHUTTER(4),
		PRIORITY_ISO(9);
		/**
		 * Boxed so getFromValue can compare with equals, which makes a null argument return null
		 * instead of throwing.
		 */
		private Integer value;

		ExposureProgram(int val) {
			value = val;
		}

		public static ExposureProgram getFromValue(Integer val) {
			for (ExposureProgram program: ExposureProgram.values()) {
				if (program.value.equals(val)) {
					return program;
				}
			}
			return null;
		}

		public int getValue() {
			return value;
		}
	}

}
