/*
 * Contract for one field check: initialize supplies the value and field configuration that isValid
 * judges, and the code, message and arguments describe a failure.
 */
package com.lc.ibps.base.bo.validator.constraints;

import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

/**
 * 字段校验器。
 */
public interface IValidator {

	/**
	 * 设置待校验的值和字段配置。
	 */
	void initialize(Object value, Map<String, Object> option);

	/**
	 * 值是否合法。
	 */
	boolean isValid();

	/**
	 * 错误码（拼在 errors. 之后）。
	 */
	String getCode();

	/**
	 * 默认错误信息。
	 */
	String getMessage();

	/**
	 * 错误信息参数。
	 */
	List<Object> getErrorArgs();

	void setErrors(Errors errors);
}
