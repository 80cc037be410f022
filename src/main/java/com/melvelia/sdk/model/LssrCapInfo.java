/*
 * Mutable record for one cap, with an int id, a long expireTime and five byte fields.
 */
package com.melvelia.sdk.model;

public class LssrCapInfo {
	public int capId;
	/**
	 * Byte fields are signed in Java, so a stored 200 reads back as -56, and toString prints it
	 * that way.
	 */
	public byte state;
	public byte actMethod;
	public long expireTime;
	public byte level;
	public byte serviceArea;
	public byte sgi;

	@Override
	public String toString() {
		return "LssrCapInfo{" +
				"capId=" + capId +
				", state=" + state +
				", actMethod=" + actMethod +
				", expireTime=" + expireTime +
				", level=" + level +
				", serviceArea=" + serviceArea +
				", sgi=" + sgi +
				'}';
	}
}
