/*
 * Mutable container of two long values and two lists of GeoFenceData entries, one held as
 * enableArrays and one as disableArrays.
 */
package com.melvelia.sdk.model;

import java.util.List;

public class GeoFenceInfo {

	public long validAfter;
	public long lifePeriod;

	/**
	 * Both lists start null until assigned, and toString then prints null for them.
	 */
	public List<GeoFenceData> enableArrays;
	public List<GeoFenceData> disableArrays;

	@Override
	public String toString() {
		return "GeoFenceInfo{" +
				"validAfter=" + validAfter +
				", lifePeriod=" + lifePeriod +
				", enableArrays=" + enableArrays +
				", disableArrays=" + disableArrays +
				'}';
	}

	/**
	 * Static nested record of five strings per fence entry, among them a url and an md5 value.
	 * Nothing in this class fetches or checks them.
	 */
	public static class GeoFenceData {
		public String id;
		public String regionName;
		public String version;
		public String url;
		public String md5;

		@Override
		public String toString() {
			return "GeoFenceData{" +
					"id='" + id + '\'' +
					", regionName='" + regionName + '\'' +
					", version='" + version + '\'' +
					", url='" + url + '\'' +
					", md5='" + md5 + '\'' +
					'}';
		}
	}

}
