package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * 业务对象数据结构适配器。
 */
public interface BoModelAdapter {

	/**
	 * 把数据装入数据对象。
	 */
	void loadData(Object data, DataObjectModel dataObject);

	/**
	 * 取出数据对象中的数据。
	 */
	String parseData(DataObjectModel dataObject);
}
