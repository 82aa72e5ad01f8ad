/*
 * Resolves the field model for a field type. Every call returns a new DefaultFieldModel, whatever
 * the type.
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.base.bo.validator.fields.DefaultFieldModel;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;

/**
 * 字段模型工具。
 */
public class FieldUtils {

	/**
	 * 按字段类型取字段模型，各类型都用普通字段模型。
	 */
	public static IFieldModel getFieldMode(String fieldType) {
		return new DefaultFieldModel();
	}
}
