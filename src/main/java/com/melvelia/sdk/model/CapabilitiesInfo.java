/*
 * Mutable aggregate of key strings, device fields, a dskState code, four long timestamps and an
 * AccountDurate, plus a list of CapDetailInfo entries. It has no logic of its own, so callers read
 * and write the fields directly. toString builds on the nested objects' toString output, so it
 * also lists every CapDetailInfo.
 */
package com.melvelia.sdk.model;

import java.util.List;

public class CapabilitiesInfo {
	public long siId;
	public String siKey;
	public String accessKey;
	public int lifecycleDimensions;
	public String deviceSecretKey;
	public String deviceId;
	public String deviceType;
	public int dskState;
	public long createTime;
	public long forceActiveTime;
	public long activeTime;
	public long expireTime;

	public AccountDurate accountDurate;
	/**
	 * Null until assigned, and concatenation then prints null. A non-null list goes through
	 * List.toString, which adds one element's text per entry.
	 */
	public List<CapDetailInfo> capDetailInfos;

	@Override
	public String toString() {
		return "CapabilitiesInfo{" +
				"siId=" + siId +
				", sik='" + siKey + '\'' +
				", ak='" + accessKey + '\'' +
				", lifecycleDimenstions=" + lifecycleDimensions +
				", dsk='" + deviceSecretKey + '\'' +
				", deviceId='" + deviceId + '\'' +
				", deviceType='" + deviceType + '\'' +
				", dskState=" + dskState +
				", createtime=" + createTime +
				", forceActiveTime=" + forceActiveTime +
				", activeTime=" + activeTime +
				", expireTime=" + expireTime +
				", accountDurate=" + accountDurate +
				", capDetailInfos=" + capDetailInfos +
				'}';
	}
}
