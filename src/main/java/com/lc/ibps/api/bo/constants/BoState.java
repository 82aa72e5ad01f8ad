/*
 * Marks a business object as new or existing, with its stored string.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象状态（新建/已存在）。
 */
public enum BoState {

	NEW("new"),
	EXIST("exist");

	private final String value;

	BoState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
