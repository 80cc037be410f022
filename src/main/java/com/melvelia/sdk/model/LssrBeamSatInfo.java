/*
 * Final, mutable holder for one satellite, with an int id, a double position and two lists of
 * nested records, LssrBeamInfo and LssrBeamCellInfo. The nested types are static, so callers build
 * them on their own and add them to the lists. toString on the outer object walks both lists
 * through List.toString, which calls each element's toString in turn.
 */
package com.melvelia.sdk.model;

import java.util.List;

public final class LssrBeamSatInfo {
	public int satelliteId;
	public double satellitePos;
	public List<LssrBeamInfo> lssrBeamInfos;
	/**
	 * Like lssrBeamInfos, this list is null until assigned.
	 */
	public List<LssrBeamCellInfo> lssrBeamCellInfos;

	@Override
	public String toString() {
		return "LssrBeamSatInfo{" +
				"satelliteId=" + satelliteId +
				", satellitePos=" + satellitePos +
				", lssrBeamInfos=" + lssrBeamInfos +
				", lssrBeamCellInfos=" + lssrBeamCellInfos +
				'}';
	}

	public static class LssrBeamCellInfo {
		public long cellId;
		/**
		 * Kept as a long and printed in decimal by concatenation, not as bits.
		 */
		public long beamMask;
		public double startLon;
		public double startLat;
		/**
		 * The step values are plain doubles with no unit or range enforced here.
		 */
		public double stepLon;
		public double stepLat;

		@Override
		public String toString() {
			return "LssrBeamCellInfo{" +
					"cellId=" + cellId +
					", beamMask=" + beamMask +
					", startLon=" + startLon +
					", startLat=" + startLat +
					", stepLon=" + stepLon +
					", stepLat=" + stepLat +
					'}';
		}
	}

	/**
	 * Ten numeric fields per beam. The valid range is kept as four separate longs: a week and a
	 * week-second for the start, and the same pair for the end.
	 */
	public static class LssrBeamInfo {
		public int beamId;
		/**
		 * Stored as a long and printed in decimal.
		 */
		public long satMask;
		public long presentFreq;
		public long presentBaudrate;
		public long validWeekStart;
		public long validWeekSecondStart;
		public long validWeekEnd;
		public long validWeekSecondEnd;
		public long updateFreq;
		public long updateBaudrate;

		@Override
		public String toString() {
			return "LssrBeamInfo{" +
					"beamId=" + beamId +
					", satMask=" + satMask +
					", presentFreq=" + presentFreq +
					", presentBuadrate=" + presentBaudrate +
					", validWeekStart=" + validWeekStart +
					", validWeekSecondStart=" + validWeekSecondStart +
					", validWeekEnd=" + validWeekEnd +
					", validWeekSecondEnd=" + validWeekSecondEnd +
					", updateFreq=" + updateFreq +
					", updateBuadrate=" + updateBaudrate +
					'}';
		}
	}

}
