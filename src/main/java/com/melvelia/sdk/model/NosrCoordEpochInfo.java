/*
 * Mutable result with a long status, a long coordFrameValue, an epoch string and a list of
 * NosrCoordFrame entries, each a long value with a desc string.
 */
package com.melvelia.sdk.model;

import java.util.List;

public final class NosrCoordEpochInfo {
	public long serviceConfigStatus;
	/**
	 * Held as a long here, while NosrCoordEpochConfig keeps coordFrameValue as an int.
	 */
	public long coordFrameValue;
	public String epoch;
	/**
	 * Null until assigned.
	 */
	public List<NosrCoordFrame> enableCoordFrame;

	public static class NosrCoordFrame {
		public long value;
		public String desc;

		@Override
		public String toString() {
			return "NssrCoordFrame{" +
					"value=" + value +
					", desc='" + desc + '\'' +
					'}';
		}
	}

	@Override
	public String toString() {
		return "NssrCoordEpochInfo{" +
				"serviceConfigStatus=" + serviceConfigStatus +
				", coordFrameValue=" + coordFrameValue +
				", epoch='" + epoch + '\'' +
				", enableCoordFrame=" + enableCoordFrame +
				'}';
	}
}
