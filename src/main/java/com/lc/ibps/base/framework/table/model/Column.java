/*
 * Read-only column view. UniquePropertyValidator reads its comment and attribute code to build
 * messages.
 */
package com.lc.ibps.base.framework.table.model;

import java.io.Serializable;

/**
 * 表字段：物理名、属性编码、注释与类型。
 */
public interface Column extends Serializable {

	String getName();

	String getAttrCode();

	String getComment();

	String getColumnType();

	Integer getCharLen();

	Integer getIntLen();

	Integer getDecimalLen();

	String getIsNull();
}
