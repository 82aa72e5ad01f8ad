/*
 * Current time in epoch milliseconds from the system clock.
 */
package com.lc.ibps.base.core.util.time;

/**
 * 日期工具。
 */
public class DateUtil {

	public static long getCurrentTimeInMillis() {
		return System.currentTimeMillis();
	}
}
