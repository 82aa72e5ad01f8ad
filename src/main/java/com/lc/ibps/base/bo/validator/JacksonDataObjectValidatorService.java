/*
 * Checks a data object against form field configurations. Each field's value is read under the key
 * <bo code>.<field name>, then the field, the value and the Spring Errors go to
 * JacksonValidateUtils, which records any failures.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.core.util.MapUtil;

import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

/**
 * 按表单字段配置校验数据对象。
 */
public class JacksonDataObjectValidatorService {

	private final List<Map<String, Object>> fields;

	public JacksonDataObjectValidatorService(List<Map<String, Object>> fields) {
		this.fields = fields;
	}

	/**
	 * 逐个字段按 code.name 取值并校验。
	 */
	public void validate(DataObjectModel dataObject, Errors errors) {
		// A null field list means there is nothing to check.
		if (fields == null) {
			return;
		}
		String code = dataObject.getBoDef().getCode();
		for (Map<String, Object> field : fields) {
			Object value = dataObject.get(code + "." + MapUtil.getString(field, "name"));
			JacksonValidateUtils.validate(field, value, errors);
		}
	}
}
