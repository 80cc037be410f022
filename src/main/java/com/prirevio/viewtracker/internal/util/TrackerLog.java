package com.prirevio.viewtracker.internal.util;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;

/**
 * Stateless helpers; d and v read ViewTrackerConfig.logOpen on every call, while e has no such
 * check.
 */
public class TrackerLog {

	/**
	 * d 可以用在任何时候
	 * i 用在用户是否需要了解的时间点上
	 * e 表明一些出错的情况
	 * w 可以写在当前API马上即将被废弃
	 * @param msg
	 */
	public static void d(String msg) {
		if (ViewTrackerConfig.logOpen) {
		}
	}

	/**
	 * verbose
	 * v 可以用在任何时候
	 * @param msg
	 */
	public static void v(String msg) {
		if (ViewTrackerConfig.logOpen) {
		}
		
	}

	public static void e(String msg) {
	}

}
