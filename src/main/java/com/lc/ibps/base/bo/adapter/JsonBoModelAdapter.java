/*
 * Loads data into a model from null, a JSON string or any object serialized to JSON.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * JSON格式的业务对象数据结构适配器。
 */
public class JsonBoModelAdapter extends AbstractBoModelAdapter {

	@Override
	public void loadData(Object data, DataObjectModel dataObject) {
		// Null data resets the model through init instead of storing anything.
		if (data == null) {
			dataObject.init();
		} else if (data instanceof String) {
			dataObject.setData((String) data);
		} else {
			dataObject.setData(JacksonUtil.toJsonString(data));
		}
	}
}
