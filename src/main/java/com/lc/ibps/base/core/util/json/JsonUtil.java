/*
 * Null-tolerant getters over json-lib JSONObject values. Every getter reads through get, which
 * turns a missing key, a null or null-object JSONObject, and JSONNull into Java null. Each getter
 * then applies its own default. The object and array getters also run the value through parse, so
 * structures stored as JSON text are parsed on demand and anything unparseable becomes null.
 */
package com.lc.ibps.base.core.util.json;

import org.apache.commons.lang3.StringUtils;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * json-lib（net.sf.json）的 JSON 工具。
 */
public class JsonUtil {

	public static boolean isEmpty(Object obj) {
		// JSONNull is empty, like null, blank text and empty JSON objects or arrays. Numbers and
		// booleans are never empty.
		if (obj == null || obj instanceof JSONNull) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return StringUtils.isBlank((CharSequence) obj);
		}
		if (obj instanceof JSON) {
			return ((JSON) obj).isEmpty();
		}
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 取字符串，缺失或为 null 时返回 ""。 */
	public static String getString(JSONObject json, String key) {
		return getString(json, key, "");
	}

	/** 取字符串，缺失或为 null 时返回默认值。 */
	public static String getString(JSONObject json, String key, String defaultValue) {
		Object value = get(json, key);
		return value == null ? defaultValue : value.toString();
	}

	/** 取整数，缺失或不是数字时返回 0。 */
	public static int getInt(JSONObject json, String key) {
		Object value = get(json, key);
		if (value instanceof Number) {
			// Numbers are truncated, so 3.9 gives 3. Text is trimmed and then parsed: " 12 " gives
			// 12, while "12.5" or "abc" gives 0.
			return ((Number) value).intValue();
		}
		try {
			return value == null ? 0 : Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean getBoolean(JSONObject json, String key) {
		return getBoolean(json, key, false);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		Object value = get(json, key);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		// Only "true" in any case is true, so "1" or "Y" gives false, unlike MapUtil.getBoolean.
		return "true".equalsIgnoreCase(value.toString().trim());
	}

	public static boolean getBool(JSONObject json, String key) {
		return getBoolean(json, key);
	}

	/** 取 JSON 对象，缺失或不是对象时返回 null。 */
	public static JSONObject getJSONobject(JSONObject json, String key) {
		Object value = parse(get(json, key));
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/** 取 JSON 数组（值为数组字符串时解析），缺失或不是数组时返回 null。 */
	public static JSONArray getJSONArray(JSONObject json, String key) {
		Object value = parse(get(json, key));
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public static boolean isJsonObject(String str) {
		return parse(str) instanceof JSONObject;
	}

	public static boolean isJsonArray(String str) {
		return parse(str) instanceof JSONArray;
	}

	/** 取值，缺失或为 JSONNull 时返回 null。 */
	private static Object get(JSONObject json, String key) {
		if (json == null || json.isNullObject() || !json.containsKey(key)) {
			return null;
		}
		Object value = json.get(key);
		return value instanceof JSONNull ? null : value;
	}

	/** 字符串形式的对象/数组解析为 JSON，失败返回 null；其它值原样返回。 */
	private static Object parse(Object value) {
		if (!(value instanceof String)) {
			return value;
		}
		String str = ((String) value).trim();
		// Text that does not start with { or [ gives null without a parse attempt, so a plain
		// string like "abc" is neither an object nor an array.
		if (!(str.startsWith("{") || str.startsWith("["))) {
			return null;
		}
		try {
			return JSONSerializer.toJSON(str);
		} catch (Exception e) {
			return null;
		}
	}
}
