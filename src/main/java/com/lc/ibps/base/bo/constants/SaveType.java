/*
 * Save modes with their stored names; deploy is the only one.
 */
package com.lc.ibps.base.bo.constants;

/**
 * 保存方式。
 */
public enum SaveType {

	DEPLOY("deploy");

	private final String value;

	SaveType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
