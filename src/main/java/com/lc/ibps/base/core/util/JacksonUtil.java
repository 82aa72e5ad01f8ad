/*
 * JSON helpers built on one shared Jackson ObjectMapper. They parse text to maps and typed lists,
 * serialise objects, and test whether text is a JSON object or array. Parse and write failures
 * become IllegalArgumentException. The isJson checks swallow every parse error and answer false,
 * so they can be given arbitrary text.
 */
package com.lc.ibps.base.core.util;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Jackson 的 JSON 工具。
 */
public class JacksonUtil {

	/** 日期按 yyyy-MM-dd HH:mm:ss 写出，读出的业务数据可原样再保存 */
	private static final ObjectMapper MAPPER = new ObjectMapper().setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(String json) {
		// Blank input, and the literal null (for which readValue returns null), both give a new
		// empty map rather than null.
		if (isEmpty(json)) {
			return new HashMap<>();
		}
		try {
			Map<String, Object> map = MAPPER.readValue(json, Map.class);
			return map == null ? new HashMap<>() : map;
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** 同 toMap，嵌套对象同样为 Map（Jackson 默认即如此）。 */
	public static Map<String, Object> toMapRecursion(String json) {
		return toMap(json);
	}

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		try {
			// The collection type makes Jackson convert each element to clazz instead of leaving
			// plain maps.
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static boolean isEmpty(String json) {
		return StringUtils.isBlank(json);
	}

	public static boolean isJsonObject(String json) {
		JsonNode node = readTree(json);
		// Text such as "[1]" or "42" parses but is not an object, so the answer is false.
		return node != null && node.isObject();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = readTree(json);
		return node != null && node.isArray();
	}

	private static JsonNode readTree(String json) {
		if (isEmpty(json)) {
			return null;
		}
		try {
			return MAPPER.readTree(json);
		} catch (Exception e) {
			// Any failure to parse is treated as not JSON.
			return null;
		}
	}
}
