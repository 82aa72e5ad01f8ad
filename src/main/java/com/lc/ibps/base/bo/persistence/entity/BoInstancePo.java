/*
 * Holds one stored form: defId names the business-object definition, and data carries the whole
 * payload as a single string rather than spread over columns.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象实例（bo_instance）：按实例方式保存的表单数据（JSON）。
 */
public class BoInstancePo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String defId;
	private String data;

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
