/*
 * Immutable pairing of a domain class with the columns whose comment and attribute code the
 * validator uses to name duplicate values.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 唯一性校验的配置：所属领域类与需唯一的字段。
 */
public class UniquePropertyValidation {
	private final Class<?> domainClass;
	private final Column[] columns;

	public UniquePropertyValidation(Class<?> domainClass, Column[] columns) {
		this.domainClass = domainClass;
		this.columns = columns;
	}

	public Column[] getColumns() {
		return columns;
	}
}
