/*
 * Base class for field constraint validators. initialize stores the value under test and the field
 * definition map, and setErrors stores the shared Errors. Option lookups serialize that map and
 * query it with JsonPath. Subclasses and callers must call initialize before any option lookup or
 * getErrorArgs, since both read optionMap.
 */
package com.lc.ibps.base.bo.validator.constraints;

import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;

/**
 * 抽象校验器实现类。
 */
public abstract class AbstractValidator implements IValidator {
	/**
	 * 待验证的值
	 */
	protected Object value;
	/**
	 * 配置参数
	 */
	protected Map<String, Object> optionMap;
	/**
	 * 对象错误
	 */
	protected Errors errors;

	@Override
	public void initialize(Object value, Map<String, Object> option) {
		this.value = value;
		this.optionMap = option;
	}

	@Override
	public List<Object> getErrorArgs() {
		List<Object> list = new ArrayList<Object>();
		// The label is the only error argument and fills the {0} placeholder in the default
		// messages built by the validate utilities.
		list.add(getLabel());
		return list;
	}

	/**
	 * 获取字段标签。
	 * 
	 * @return
	 */
	private String getLabel() {
		String subLabel = getOptionByKey("sub_label_");
		String label = getOptionByKey("label");
		if (StringUtil.isNotEmpty(subLabel)) {
			// Example: sub_label_ "Order" and label "Amount" give "Order-Amount".
			return subLabel + "-" + label;
		}

		return label;
	}

	/**
	 * 获取阅读上下文。
	 * 
	 * @return
	 */
	private ReadContext getOptinReadContext() {
		// The map is serialized and reparsed on every lookup, so each call sees whatever optionMap
		// holds at that moment.
		return JsonPath.parse(JacksonUtil.toJsonString(this.optionMap));
	}

	/**
	 * 根据键值获取参数内容。
	 * 
	 * @param key
	 * @return
	 */
	public String getOptionByKey(String key) {
		try {
			// Any failure returns null instead of propagating, such as a path that is absent or a
			// null result whose toString throws.
			return getOptinReadContext().read(key).toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 字段配置参数
	 * 
	 * @param key
	 * @return
	 */
	public String getFieldOptionByKey(String key) {
		// Example: key "required" reads the JsonPath field_options.required.
		return getOptionByKey("field_options." + key);
	}

	@Override
	public void setErrors(Errors errors) {
		this.errors = errors;
	}

}
