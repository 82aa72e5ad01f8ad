/*
 * Fills a DataObjectModel from a stored instance record and its definition, setting the definition
 * before the data so setData can strip the code wrapper.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 由实例记录与业务定义填充表单数据对象。
 */
public class DataObjectModelBuilder {

	/**
	 * 设置定义；有实例记录时再设置其id、定义id与数据，没有时数据为空。
	 */
	public static DataObjectModel build(DataObjectModel model, BoInstancePo po, BoDefPo boDef) {
		model.setBoDef(boDef);
		// When po is present, the record's defId replaces this value.
		model.setDefId(boDef.getId());
		if (po != null) {
			model.setId(po.getId());
			model.setDefId(po.getDefId());
			model.setData(po.getData());
		}
		return model;
	}
}
