/*
 * Mutable record for one cap entry, holding an id, int type and state codes, four long timestamps
 * and a nested AccountDurate. toString includes the nested object's own text.
 */
package com.melvelia.sdk.model;

public class CapDetailInfo {
	public int capId;
	public int capType;
	public int capState;
	public long createTime;
	public long forceActiveTime;
	public long activeTime;
	public long expireTime;

	/**
	 * Stays null until assigned, and string concatenation then prints the literal null.
	 */
	public AccountDurate accountDurate;

	@Override
	public String toString() {
		return "CapDetailInfo{" +
				"capId=" + capId +
				", capType=" + capType +
				", capState=" + capState +
				", createTime=" + createTime +
				", forceActiveTime=" + forceActiveTime +
				", activeTime=" + activeTime +
				", expireTime=" + expireTime +
				", durateValue=" + accountDurate +
				'}';
	}
}
