/*
 * Callback contract that receives a saved definition so dependent forms can be brought up to date.
 */
package com.lc.ibps.api.bo.service;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 表单模块的服务：业务对象定义保存后通知表单。
 */
public interface IBoFormService {

	void updateForm(BoDefPo boDef);
}
