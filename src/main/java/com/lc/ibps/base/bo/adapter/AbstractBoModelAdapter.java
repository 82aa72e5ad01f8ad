/*
 * Builds a fresh data object of the same runtime class as a given one, copying its business object
 * definition and attribute name before initialising it. The default parseData just returns the
 * object's stored data string.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;

/**
 * 
 * <pre>
* 描述：业务对象数据结构适配器 定义了业务对象数据结构的统一处理实现，包括获取对象中存储的数据
 * 
 * </pre>
 */
public abstract class AbstractBoModelAdapter implements BoModelAdapter {

	/**
	 * 解析数据。
	 * 
	 * @return
	 */
	@Override
	public String parseData(DataObjectModel dataObject) {
		return dataObject.getData();
	}

	/**
	 * 按类型创建一个对象。
	 * <pre>
	 * 1.找到原对象的类型
	 * 2.创建一个该类型的对象。
	 * </pre>
	 * 
	 * @param dataObject
	 * @return
	 */
	protected DataObjectModel newDataObject(DataObjectModel dataObject) {
		DataObjectModel newDataObject = null;
		{
			try {
				// Reflection needs a reachable no-argument constructor on the concrete class. If
				// it is missing or not accessible, the error is rethrown as a BaseException with
				// the creation-failure state code.
				newDataObject = dataObject.getClass().newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new BaseException(StateEnum.ERROR_FORM_BO_DATAOBJECT_CREATION.getCode(), String.format(StateEnum.ERROR_FORM_BO_DATAOBJECT_CREATION.getText(), e.getMessage(), e), new Object[] { e.getMessage(), e });
			}
		}

		// 沿用原对象的业务对象定义（如果有）
		{
			// The definition is copied only when present. Otherwise defId and boDef keep the new
			// instance's defaults. init runs after this and after the attribute name is copied, so
			// it sees both.
			BoDefPo oldDef = dataObject.getBoDef();
			if (BeanUtils.isNotEmpty(oldDef)) {
				newDataObject.setDefId(oldDef.getId());
				newDataObject.setBoDef(oldDef);
			}
		}

		// ATTRNAME
		{
			newDataObject.setAttrName(dataObject.getAttrName());
		}

		// 初始化对象
		newDataObject.init();

		return newDataObject;
	}
}
