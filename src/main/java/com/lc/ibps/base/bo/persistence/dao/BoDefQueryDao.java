/*
 * Query DAO for definitions that adds a highest-version lookup by code and two checks of whether a
 * code is in use, one of them filtered by parent id.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 业务对象定义 查询DAO。
 */
public interface BoDefQueryDao extends IQueryDao<String, BoDefPo> {

	int getMaxVersion(String code);

	boolean isExistsCode(String code, String isMain, String id);

	boolean isExistsCode(String code, String isMain, String pid, String id);
}
