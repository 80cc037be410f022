/*
 * Mutable result with a long configLevel, a long coordFrameValue, an epoch string and a list of
 * NssrCoordFrame entries, each a long value with a desc string.
 */
package com.melvelia.sdk.model;

import java.util.List;

public final class NssrCoordEpochInfo {
	public long configLevel;
	public long coordFrameValue;
	public String epoch;
	public List<NssrCoordFrame> enableCoordFrame;

	/**
	 * Static nested, so each entry is created on its own and added to enableCoordFrame, which
	 * stays null until assigned.
	 */
	public static class NssrCoordFrame {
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
				"configLevel=" + configLevel +
				", coordFrameValue=" + coordFrameValue +
				", epoch='" + epoch + '\'' +
				", enableCoordFrame=" + enableCoordFrame +
				'}';
	}
}
