/*
 * Null-safe reads from loosely typed maps, where a null map acts like an empty one. Typed reads
 * convert with Hutool's Convert or fall back to a default.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import cn.hutool.core.convert.Convert;

/**
 * Map 取值工具。
 */
public class MapUtil {

	public static Object get(Map<?, ?> map, String key) {
		return map == null ? null : map.get(key);
	}

	/** 取值并转换为指定类型（如 "3" 或 3L 转 Integer），为空或无法转换时返回默认值。 */
	public static <T> T get(Map<?, ?> map, String key, Class<T> type, T defaultValue) {
		Object value = get(map, key);
		if (value == null) {
			return defaultValue;
		}
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		return Convert.convert(type, value, defaultValue);
	}

	public static String getString(Map<?, ?> map, String key) {
		Object value = get(map, key);
		// Non-string values are rendered with toString, so 3 becomes "3".
		return value == null ? null : value.toString();
	}

	public static boolean getBoolean(Map<?, ?> map, String key, boolean defaultValue) {
		Object value = get(map, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		String str = value.toString().trim();
		// "true" in any case, "Y" in any case and "1" give true. Other text, such as "yes" or "0",
		// gives false. The default applies only to a missing or null value.
		return "true".equalsIgnoreCase(str) || "Y".equalsIgnoreCase(str) || "1".equals(str);
	}
}
