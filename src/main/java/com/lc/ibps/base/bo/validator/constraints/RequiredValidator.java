/*
 * Checks a field whose required option is set.
 */
package com.lc.ibps.base.bo.validator.constraints;

import com.lc.ibps.base.core.util.BeanUtils;

/**
 * 必填校验：field_options.required 为 true 时值不能为空。
 */
public class RequiredValidator extends AbstractValidator {

	@Override
	public boolean isValid() {
		// parseBoolean gives false for null or any text other than "true", so a missing option
		// means not required. An empty value here is anything BeanUtils.isEmpty accepts, blank
		// text included.
		return !Boolean.parseBoolean(getFieldOptionByKey("required")) || BeanUtils.isNotEmpty(value);
	}

	@Override
	public String getCode() {
		return "required";
	}

	@Override
	public String getMessage() {
		return "不能为空";
	}
}
