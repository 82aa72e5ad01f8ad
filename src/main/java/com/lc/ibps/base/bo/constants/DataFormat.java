/*
 * Data formats with their names; BoModelAdapterFactory accepts only the JSON one.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 数据格式。
 */
public enum DataFormat {

	JSON("json"),
	XML("xml");

	private final String value;

	DataFormat(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
