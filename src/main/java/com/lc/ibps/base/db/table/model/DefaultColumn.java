/*
 * Plain mutable implementation of Column: each getter returns the field its setter writes, with no
 * checks or conversion. The three-argument constructor fills only the attribute code, physical
 * name and comment, and leaves the type and lengths at their field defaults.
 */
package com.lc.ibps.base.db.table.model;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 默认表字段。
 */
public class DefaultColumn implements Column {
	private String attrCode;
	private String name;
	private String comment;
	private String columnType;
	/**
	 * The three length fields start at 0 rather than null, so their getters return 0 until a
	 * setter replaces them. A setter given null makes its getter return null.
	 */
	private Integer charLen = 0;
	private Integer intLen = 0;
	private Integer decimalLen = 0;
	private String isNull = "Y";

	public DefaultColumn() {
	}

	/**
	 * Leaves columnType null, so callers that need a type must call setColumnType.
	 */
	public DefaultColumn(String attrCode, String name, String comment) {
		this.attrCode = attrCode;
		this.name = name;
		this.comment = comment;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}

	@Override
	public Integer getIntLen() {
		return intLen;
	}

	public void setIntLen(Integer intLen) {
		this.intLen = intLen;
	}

	@Override
	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}
}
