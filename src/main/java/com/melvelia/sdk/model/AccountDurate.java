/*
 * Plain mutable holder for year, month, day and minute counts; toString prints them as name=value
 * pairs.
 */
package com.melvelia.sdk.model;

public class AccountDurate {
	public int year;
	public int month;
	public int day;
	public int minute;

	@Override
	public String toString() {
		return "AccountDurate{" +
				"year=" + year +
				", month=" + month +
				", day=" + day +
				", minute=" + minute +
				'}';
	}
}
