/*
 * Normalises loosely typed values, either already-parsed structures or JSON text, into a Map or a
 * list of Maps. Anything else gives null, so callers test a single result.
 */
package com.lc.ibps.base.core.util;

import java.util.List;
import java.util.Map;

/**
 * 对象到 Map / Map 列表的转换。
 */
public class ConvertUtil {

	/** Map 原样返回；JSON 对象字符串解析为 Map；其它返回 null。 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> convertToMap(Object obj) {
		if (obj instanceof Map) {
			return (Map<String, Object>) obj;
		}
		if (obj instanceof String && JacksonUtil.isJsonObject((String) obj)) {
			return JacksonUtil.toMap((String) obj);
		}
		return null;
	}

	/** 元素为 Map 的 List 原样返回；JSON 数组字符串解析为列表；其它返回 null。 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<Map> convertToMapList(Object obj) {
		// One non-Map element makes the whole result null. An empty list passes and is returned as
		// is.
		if (obj instanceof List) {
			for (Object item : (List<?>) obj) {
				if (!(item instanceof Map)) {
					return null;
				}
			}
			return (List<Map>) obj;
		}
		if (obj instanceof String && JacksonUtil.isJsonArray((String) obj)) {
			return JacksonUtil.getDTOList((String) obj, Map.class);
		}
		return null;
	}
}
