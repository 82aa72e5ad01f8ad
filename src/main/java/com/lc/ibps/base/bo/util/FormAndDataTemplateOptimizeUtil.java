/*
 * Rewrites the stored values of select, radio and checkbox fields in a data object into their
 * display labels, using the JSON form definition the model carries. formControlTransfer parses
 * that definition and passes its top-level field list to transferFields. transferFields recurses
 * through the columns of layout fields, so fields nested at any depth are reached. transferField
 * writes each label back into the same model.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ConvertUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表单控件值转换：选项类控件（下拉、单选、多选）的存储值换成显示文本。
 */
public class FormAndDataTemplateOptimizeUtil {

	public static void formControlTransfer(DataObjectModel model) {
		String formOptions = model.getFormOptions();
		if (!JacksonUtil.isJsonObject(formOptions)) {
			return;
		}
		// A missing or non-list fields entry becomes null here, and transferFields then returns at
		// once.
		transferFields(model, ConvertUtil.convertToMapList(JacksonUtil.toMap(formOptions).get("fields")));
	}

	@SuppressWarnings("rawtypes")
	private static void transferFields(DataObjectModel model, List<Map> fields) {
		if (BeanUtils.isEmpty(fields)) {
			return;
		}
		for (Map field : fields) {
			String fieldType = MapUtil.getString(field, "field_type");
			Map<String, Object> fieldOptions = ConvertUtil.convertToMap(field.get("field_options"));
			if (BeanUtils.isEmpty(fieldOptions)) {
				continue;
			}
			if (FieldType.SELECT.key().equalsIgnoreCase(fieldType) || FieldType.RADIO.key().equalsIgnoreCase(fieldType)
					|| FieldType.CHECKBOX.key().equalsIgnoreCase(fieldType)) {
				transferField(model, MapUtil.getString(field, "name"), fieldType, fieldOptions);
			} else if (isLayout(fieldType)) {
				// Any non-input type counts as a layout; each of its columns holds its own fields
				// list, handled by the recursive call.
				List<Map> columns = ConvertUtil.convertToMapList(fieldOptions.get("columns"));
				if (BeanUtils.isEmpty(columns)) {
					continue;
				}
				for (Map column : columns) {
					transferFields(model, ConvertUtil.convertToMapList(column.get("fields")));
				}
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private static void transferField(DataObjectModel model, String name, String fieldType, Map<String, Object> fieldOptions) {
		String value = model.getString(name);
		List<Map> options = ConvertUtil.convertToMapList(fieldOptions.get("options"));
		// A field with no value or no options keeps its stored value.
		if (StringUtil.isEmpty(value) || BeanUtils.isEmpty(options)) {
			return;
		}
		Map<String, String> labels = new HashMap<String, String>();
		// If two options share a val, the later label wins.
		for (Map option : options) {
			labels.put(MapUtil.getString(option, "val"), MapUtil.getString(option, "label"));
		}
		// Checkbox values are comma-separated. With options a→Red and c→Blue, "a,c" becomes
		// "Red,Blue", and an unmatched "x" stays "x".
		if (FieldType.CHECKBOX.key().equalsIgnoreCase(fieldType)) {
			List<String> texts = new ArrayList<String>();
			for (String val : StringUtil.split(value, ",")) {
				texts.add(labels.getOrDefault(val, val));
			}
			model.set(name, StringUtil.join(texts, ","));
		} else {
			model.set(name, labels.getOrDefault(value, value));
		}
	}

	private static boolean isLayout(String fieldType) {
		for (FieldTypeNonInput type : FieldTypeNonInput.values()) {
			if (type.key().equalsIgnoreCase(fieldType)) {
				return true;
			}
		}
		return false;
	}
}
