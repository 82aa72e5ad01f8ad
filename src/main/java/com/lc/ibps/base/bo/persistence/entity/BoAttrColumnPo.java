/*
 * Persistent record linking an attribute code within a definition to a physical field name, with
 * plain accessors only.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务属性与物理字段的对应（bo_attr_column）。
 */
public class BoAttrColumnPo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String defId;
	private String attrCode;
	/**
	 * The field name an attribute is stored under, which BoAttributePo's own fieldName takes its
	 * value from.
	 */
	private String fieldName;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}
