/*
 * Formats epoch milliseconds with a SimpleDateFormat pattern in the default time zone.
 */
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具。
 */
public class TimeUtil {

	/** 将毫秒数按格式转为字符串。 */
	public static String getDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
