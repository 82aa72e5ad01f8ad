/*
 * Input field types of a form, each with the string key returned by key(), such as datePicker for
 * DATE_PICKER.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单输入字段类型。
 */
public enum FieldType {

	HIDDEN("hidden"),
	AUTO_NUMBER("autoNumber"),
	DATE_PICKER("datePicker"),
	CURRENT_DATE("currentDate"),
	CURRENT_TIME("currentTime"),
	TABLE("table"),
	BIG_TABLE("bigTable"),
	SELECT("select"),
	RADIO("radio"),
	CHECKBOX("checkbox");

	private final String value;

	FieldType(String value) {
		this.value = value;
	}

	public String key() {
		return value;
	}
}
