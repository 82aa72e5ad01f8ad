package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务对象属性 写操作DAO。
 */
public interface BoAttributeDao extends IDao<String, BoAttributePo> {
}
