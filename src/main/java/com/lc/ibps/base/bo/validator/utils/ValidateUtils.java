/*
 * Static helpers that validate one form field described by a net.sf.json JSONObject, and that run
 * unique-check Groovy scripts. validate reads the field's type, name, visibility and rights flags
 * and skips fields that should not be checked. It then runs the validators for the field type in
 * order and records the first failure in Errors. The unique helpers parse the form options with
 * Jackson and run attrs.uniqueValidationScript's validationBefore or validationAfter through the
 * GroovyScriptEngine bean, with the data string bound as "data".
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.validation.Errors;

/**
 * <pre>
 * 描述：验证工具。
 * </pre>
 */
public class ValidateUtils {

	/**
	 * 验证字段。
	 * 
	 * @param value
	 * @param fieldOptions
	 * @param errors
	 * @return 是否验证出错
	 */
	public static boolean validate(Object value, JSONObject fieldOptions, Errors errors) {
		String fieldType = JsonUtil.getString(fieldOptions, "field_type");
		// field_options is read as a string here, unlike the map-based variant, and is then parsed
		// with Jackson.
		String options = JsonUtil.getString(fieldOptions, "field_options");
		// An empty options string yields an empty JSONObject, so both rights lookups run against
		// an object with no keys.
		JSONObject optionJson = JSONObject.fromObject(StringUtil.isNotEmpty(options) ? JacksonUtil.toMap(options) : new JSONObject());
		boolean hideRights = JsonUtil.getBoolean(optionJson, "hide_rights");
		boolean readRights = JsonUtil.getBoolean(optionJson, "read_rights");

		String name = JsonUtil.getString(fieldOptions, "name");

		boolean visible = JsonUtil.getBool(fieldOptions, "visible");

		// Hidden and tab types, invisible fields, and fields flagged hide_rights or read_rights
		// are skipped and reported as passing.
		if (fieldType.equals(FieldType.HIDDEN.key()) || fieldType.equals(FieldTypeNonInput.TABS.key()) || !visible || hideRights || readRights) {
			// 隐藏的字段不验证。
			return false;
		}

		IFieldModel fieldModel = FieldUtils.getFieldMode(fieldType);
		List<IValidator> list = fieldModel.getValidators();
		if (BeanUtils.isEmpty(list)) {
			return false;
		}

		// The loop stops at the first failing validator, so a field gets at most one error. Later
		// validators never run for it.
		for (IValidator validator : list) {
			validator.setErrors(errors);
			// net.sf.json JSONObject implements Map, so the field definition itself is passed as
			// the validator's option map. Paths such as label and field_options.<key> are then
			// resolved against it.
			validator.initialize(value, fieldOptions);
			if (!validator.isValid()) {
				// The error code is "errors." plus the validator code. The default message is "{0}
				// " plus the validator message, with {0} filled from the first error argument, the
				// field label.
				errors.rejectValue(name, "errors." + validator.getCode(), BeanUtils.isNotEmpty(validator.getErrorArgs()) ? validator.getErrorArgs().toArray() : null, "{0} "
						+ validator.getMessage());
				return true;
			}
		}

		return false;
	}

	/**
	 * 唯一性校验前置脚本。
	 * 
	 * @param formOptions
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public static void uniqueBefore(String formOptions, String data) {
		// Recursive parsing turns nested objects into maps, which the casts below depend on.
		Map<String, Object> formOptionMap = JacksonUtil.toMapRecursion(formOptions);
		Map<String, Object> attrMap = (Map<String, Object>) formOptionMap.get("attrs");
		if (BeanUtils.isEmpty(attrMap)) {
			return;
		}
		Map<String, Object> uniqueValidationScript = (Map<String, Object>) attrMap.get("uniqueValidationScript");
		if (BeanUtils.isEmpty(uniqueValidationScript)) {
			return;
		}
		// An absent, null or empty validationBefore entry means nothing runs.
		String validationBefore = uniqueValidationScript.containsKey("validationBefore") ? (String) uniqueValidationScript.get("validationBefore") : null;
		if (BeanUtils.isEmpty(validationBefore)) {
			return;
		}

		// The engine bean is fetched from the application context on each call. The script sees
		// only the "data" variable.
		GroovyScriptEngine scriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("data", data);
		scriptEngine.execute(validationBefore, vars);
	}

	/**
	 * 唯一性校验后置脚本。
	 * 
	 * @param formOptions
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public static void uniqueAfter(String formOptions, String data) {
		// Same lookup chain as uniqueBefore but ends at the validationAfter entry.
		Map<String, Object> formOptionMap = JacksonUtil.toMapRecursion(formOptions);
		Map<String, Object> attrMap = (Map<String, Object>) formOptionMap.get("attrs");
		if (BeanUtils.isEmpty(attrMap)) {
			return;
		}
		Map<String, Object> uniqueValidationScript = (Map<String, Object>) attrMap.get("uniqueValidationScript");
		if (BeanUtils.isEmpty(uniqueValidationScript)) {
			return;
		}
		// An absent, null or empty validationAfter entry means nothing runs.
		String validationAfter = uniqueValidationScript.containsKey("validationAfter") ? (String) uniqueValidationScript.get("validationAfter") : null;
		if (BeanUtils.isEmpty(validationAfter)) {
			return;
		}

		GroovyScriptEngine scriptEngine = AppUtil.getBean(GroovyScriptEngine.class);
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("data", data);
		scriptEngine.execute(validationAfter, vars);
	}

}
