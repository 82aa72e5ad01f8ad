package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 业务对象属性 查询DAO。
 */
public interface BoAttributeQueryDao extends IQueryDao<String, BoAttributePo> {
}
