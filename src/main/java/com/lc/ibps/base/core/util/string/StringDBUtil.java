/*
 * Turns snake-case column names into camel-case field names.
 */
package com.lc.ibps.base.core.util.string;

import org.apache.commons.lang3.StringUtils;

/**
 * 数据库命名与 Java 命名的转换。
 */
public class StringDBUtil {

	/** 下划线命名转驼峰命名："user_name" -> "userName"，末尾下划线去掉："f_name_" -> "fName"。 */
	public static String dbFieldToField(String dbField) {
		if (StringUtils.isEmpty(dbField)) {
			return dbField;
		}
		StringBuilder sb = new StringBuilder();
		boolean upper = false;
		for (char c : StringUtils.stripEnd(dbField, "_").toCharArray()) {
			if (c == '_') {
				// An underscore upper-cases the next character only once output has begun. Leading
				// underscores therefore vanish, and "_a_b" gives "aB".
				upper = sb.length() > 0;
			} else {
				sb.append(upper ? Character.toUpperCase(c) : c);
				upper = false;
			}
		}
		return sb.toString();
	}
}
