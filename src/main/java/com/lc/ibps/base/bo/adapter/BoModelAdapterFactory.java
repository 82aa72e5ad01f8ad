/*
 * Chooses a data adapter by format name; only JSON is supported.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 按数据格式取业务对象数据结构适配器。
 */
public class BoModelAdapterFactory {

	/**
	 * The same instance is returned on every matching call.
	 */
	private static final BoModelAdapter JSON_ADAPTER = new JsonBoModelAdapter();

	/**
	 * 取适配器，json或空白格式返回JSON适配器，其他返回null。
	 */
	public static BoModelAdapter get(String dataType) {
		if (StringUtil.isBlank(dataType) || DataFormat.JSON.value().equalsIgnoreCase(dataType)) {
			return JSON_ADAPTER;
		}
		// Any other name, including "xml" from DataFormat, yields null, so callers must check the
		// result.
		return null;
	}
}
