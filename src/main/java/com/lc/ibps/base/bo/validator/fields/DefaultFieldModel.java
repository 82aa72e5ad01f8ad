/*
 * Gives ordinary fields a validator list holding only the required check.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.RequiredValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通字段模型：只做必填校验。
 */
public class DefaultFieldModel implements IFieldModel {

	@Override
	public List<IValidator> getValidators() {
		// Each call makes a new list and a new validator, so state set by initialize is not shared
		// between calls.
		List<IValidator> list = new ArrayList<IValidator>();
		list.add(new RequiredValidator());
		return list;
	}
}
