/*
 * Tests the form data validator, the single-field check and the uniqueness scripts. Only required
 * fields that are visible, not hidden and not read-only may be reported. The single-field check
 * reports the field label as the error argument. The uniqueness scripts of the Jackson-based and
 * json-lib-based utilities must let an exception thrown by a script reach the caller.
 */
package com.lc.ibps.base.bo.validator;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.config.BoConfig;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.validator.utils.JacksonValidateUtils;
import com.lc.ibps.base.bo.validator.utils.ValidateUtils;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.Test;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;
import org.springframework.validation.MapBindingResult;

/** 表单数据校验与唯一性脚本。 */
@SpringJUnitConfig(BoConfig.class)
class DataObjectValidatorTest {

	/**
	 * Required, visible text field; its label "标题" is expected as the first error argument.
	 */
	private static final String TITLE = "{\"name\":\"title\",\"label\":\"标题\",\"field_type\":\"text\",\"visible\":true,\"field_options\":{\"required\":true}}";
	/**
	 * Four required fields, but only "title" should be checked: "h" is hidden, "inv" is not
	 * visible, and "ro" has read_rights.
	 */
	private static final String OPTIONS = "{\"fields\":[" + TITLE + ","
			+ "{\"name\":\"h\",\"field_type\":\"hidden\",\"visible\":true,\"field_options\":{\"required\":true}},"
			+ "{\"name\":\"inv\",\"field_type\":\"text\",\"visible\":false,\"field_options\":{\"required\":true}},"
			+ "{\"name\":\"ro\",\"field_type\":\"text\",\"visible\":true,\"field_options\":{\"required\":true,\"read_rights\":true}}]}";

	/**
	 * Builds a model with a bare definition coded "demo", the shared OPTIONS and the given data,
	 * and collects errors in a fresh MapBindingResult named "dataObject".
	 */
	private MapBindingResult validate(String data) {
		DataObjectModel model = new DataObjectModel();
		BoDefPo def = new BoDefPo();
		def.setCode("demo");
		model.setBoDef(def);
		model.setFormOptions(OPTIONS);
		model.setData(data);
		MapBindingResult errors = new MapBindingResult(new HashMap<String, Object>(), "dataObject");
		new DataObjectValidator().validate(model, errors);
		return errors;
	}

	@Test
	void requiredVisibleFieldOnly() {
		// Exactly one error even though the other three required fields are also missing, so they
		// must be skipped.
		MapBindingResult errors = validate("{\"title\":\"\"}");
		assertEquals(1, errors.getErrorCount());
		assertEquals("errors.required", errors.getFieldError("title").getCode());
		assertFalse(validate("{\"title\":\"x\"}").hasErrors());
	}

	@Test
	void jsonLibValidate() {
		JSONObject field = JSONObject.fromObject(TITLE);
		MapBindingResult errors = new MapBindingResult(new HashMap<String, Object>(), "dataObject");
		// Returns true when it recorded an error, here for the empty value; "x" gives false.
		assertTrue(ValidateUtils.validate("", field, errors));
		assertEquals("标题", errors.getFieldError("title").getArguments()[0]);
		assertFalse(ValidateUtils.validate("x", field, new MapBindingResult(new HashMap<String, Object>(), "dataObject")));
	}

	@Test
	void uniqueScripts() {
		// Each script sees the data as `data` and throws when it contains "dup", so an empty
		// object "{}" passes.
		String options = "{\"attrs\":{\"uniqueValidationScript\":{"
				+ "\"validationBefore\":\"if (data.contains('dup')) throw new IllegalStateException(data)\","
				+ "\"validationAfter\":\"if (data.contains('dup')) throw new IllegalStateException('after')\"}}}";
		assertThrows(IllegalStateException.class, () -> JacksonValidateUtils.uniqueBefore(options, "{\"k\":\"dup\"}"));
		assertDoesNotThrow(() -> JacksonValidateUtils.uniqueBefore(options, "{}"));
		assertThrows(IllegalStateException.class, () -> JacksonValidateUtils.uniqueAfter(options, "{\"k\":\"dup\"}"));
		assertDoesNotThrow(() -> JacksonValidateUtils.uniqueAfter(options, "{}"));
		// The json-lib variant is given the raw string "dup", not JSON, and is still expected to
		// throw.
		assertThrows(IllegalStateException.class, () -> ValidateUtils.uniqueBefore(options, "dup"));
		assertThrows(IllegalStateException.class, () -> ValidateUtils.uniqueAfter(options, "dup"));
		assertDoesNotThrow(() -> ValidateUtils.uniqueAfter(options, "{}"));
	}
}
