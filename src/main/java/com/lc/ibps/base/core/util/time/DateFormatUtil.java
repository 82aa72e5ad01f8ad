/*
 * Parses date text by trying a fixed list of patterns in order, and formats dates as yyyy-MM-dd
 * HH:mm:ss.
 */
package com.lc.ibps.base.core.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期解析与格式化。
 */
public class DateFormatUtil {

	private static final String DATETIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * SimpleDateFormat.parse(String) may stop before the end of the text. The date-only pattern
	 * must therefore follow the longer ones, or it would accept text with a time and drop the
	 * time.
	 */
	private static final String[] PATTERNS = { DATETIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss" };

	public static Date parse(String value, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(value);
	}

	/** 按常用格式依次尝试解析，都不符合时抛出 IllegalArgumentException。 */
	public static Date parse(String value) {
		for (String pattern : PATTERNS) {
			try {
				return parse(value, pattern);
			} catch (ParseException e) {
				// 尝试下一个格式
			}
		}
		throw new IllegalArgumentException("Unparseable date: " + value);
	}

	public static String format(Date date) {
		return new SimpleDateFormat(DATETIME).format(date);
	}
}
