/*
 * Emptiness checks and a deep copy made through Java serialization. Empty means null, blank text,
 * an empty json-lib value, an empty collection or map, or a zero-length array.
 */
package com.lc.ibps.base.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import net.sf.json.JSON;

/**
 * 对象判空与深拷贝。
 */
public class BeanUtils {

	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Blank counts as empty, so "  " is empty.
			return StringUtils.isBlank((CharSequence) obj);
		}
		if (obj instanceof JSON) {
			return ((JSON) obj).isEmpty();
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other object is not empty, including the number 0 and Boolean false.
		return false;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	/** 通过 Java 序列化深拷贝，对象须可序列化。 */
	@SuppressWarnings("unchecked")
	public static <T> T copy(T obj) {
		return (T) SerializationUtils.clone((Serializable) obj);
	}
}
