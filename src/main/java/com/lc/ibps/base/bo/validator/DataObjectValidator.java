/*
 * Spring Validator for DataObjectModel. It rejects an empty model under "dataObject". Otherwise it
 * parses the model's form options JSON, takes its "fields" list, and hands the model and the
 * shared Errors to a JacksonDataObjectValidatorService built from that list.
 */
package com.lc.ibps.base.bo.validator;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;

import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * 数据对象校验。
 */
public class DataObjectValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return DataObjectModel.class.isAssignableFrom(clazz);
	}

	@Override
	public void validate(Object target, Errors errors) {
		DataObjectModel dataObjectModel = (DataObjectModel) target;

		if (BeanUtils.isEmpty(dataObjectModel)) {
			errors.rejectValue("dataObject", "error.required", "表单数据为空");
			return;
		}

		String formOptions = dataObjectModel.getFormOptions();
		// With no form options there are no field definitions to check, so validation ends without
		// adding errors.
		if (BeanUtils.isEmpty(formOptions)) {
			return;
		}

		Map<String, Object> optionMap = JacksonUtil.toMap(formOptions);
		// A missing "fields" key yields the null default, which is passed to the service as is.
		List<Map<String, Object>> fields = MapUtil.get(optionMap, "fields", List.class, null);

		JacksonDataObjectValidatorService service = new JacksonDataObjectValidatorService(fields);

		service.validate(dataObjectModel, errors);
	}

}
