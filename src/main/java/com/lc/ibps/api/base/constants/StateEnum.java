/*
 * Status codes for business object and form errors, each pairing a numeric code in the 610001 to
 * 610016 range with a message text read through getCode and getText.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码与提示信息。
 */
public enum StateEnum {

	ERROR_DATAOBJECTMODEL_MUST_NOT_NULL(610001, "数据对象模型不能为空"),
	ERROR_FORM_BO_ALREADY_EXIST(610002, "业务对象编码[%s]已存在"),
	ERROR_FORM_BO_CHILD_BUSINESS_FOREIGN_KEY(610003, "子业务对象[%s]未设置外键"),
	ERROR_FORM_BO_CODE(610004, "业务对象编码已存在"),
	ERROR_FORM_BO_DATAOBJECT_CREATION(610005, "创建数据对象失败：%s"),
	ERROR_FORM_BO_DATA_FORMAT(610006, "数据格式错误，只支持%s格式"),
	ERROR_FORM_BO_DATA_LOST(610007, "表单数据丢失"),
	ERROR_FORM_BO_DEFINITION_CIRCULAR_REFERENCE(610008, "业务对象定义存在循环引用"),
	ERROR_FORM_BO_EXTERNAL_DATA_SOURCE_COPY(610009, "外部数据源的业务对象不能复制"),
	ERROR_FORM_BO_FIELD_NAME_SPACES(610010, "字段名不能包含空格"),
	/**
	 * The message has two %s placeholders, filled in order with the object code and then the
	 * version.
	 */
	ERROR_FORM_BO_OBJECT_NOT_FOUND(610011, "找不到业务对象[编码：%s，版本：%s]"),
	ERROR_FORM_BO_PHYSICAL_TABLE_GENERATED(610012, "业务对象的物理表未生成"),
	ERROR_FORM_BO_PROPERTY_NAME_SPACES(610013, "属性名不能包含空格"),
	ERROR_FORM_OBTAIN_BO_DATA(610014, "获取业务数据失败：%s"),
	ERROR_FORM_RELATIONSHIP_NOT_SUPPORTED(610015, "不支持的关系类型：%s"),
	ERROR_FORM_BO_UNIQUE(610016, "%s已存在");

	/**
	 * Every constant shown has a distinct code, numbered consecutively.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
