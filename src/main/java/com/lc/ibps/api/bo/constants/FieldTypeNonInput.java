/*
 * Form layout containers that group other fields and take no input, each identified by its string
 * key.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单非输入（布局）字段类型。
 */
public enum FieldTypeNonInput {

	TABS("tabs"),
	GRID("grid"),
	STEPS("steps"),
	COLLAPSE("collapse"),
	FIELDSET("fieldset"),
	CARD("card");

	private final String value;

	FieldTypeNonInput(String value) {
		this.value = value;
	}

	public String key() {
		return value;
	}
}
