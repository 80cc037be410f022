/*
 * Mutable schedule description with an int execType, a long execTime and an optional nested
 * ExecPeriod of year, month, day and minute counts.
 */
package com.melvelia.sdk.model;

public class ExecStrategy {
	public int execType;
	public long execTime;
	public ExecPeriod execPeriod;

	public ExecStrategy(){
	}

	/**
	 * Static nested class, so it can be created without an outer instance. The default outer
	 * constructor leaves execPeriod null.
	 */
	public static class ExecPeriod {
		public int year;
		public int month;
		public int day;
		public int minute;

		@Override
		public String toString() {
			return "ExecPeriod{" +
					"year=" + year +
					", month=" + month +
					", day=" + day +
					", minute=" + minute +
					'}';
		}
	}

	@Override
	public String toString() {
		return "ExecStrategy{" +
				"execType=" + execType +
				", execTime=" + execTime +
				", execPeriods=" + execPeriod +
				'}';
	}
}
