/*
 * Creates an empty data model tagged with the requested format.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 按数据格式创建表单数据对象。
 */
public class DataObjectModelFactory {

	public static DataObjectModel get(String dataFormat) {
		DataObjectModel model = new DataObjectModel();
		// A blank format leaves the data type the new model starts with.
		if (StringUtil.isNotBlank(dataFormat)) {
			model.setDataType(dataFormat);
		}
		return model;
	}
}
