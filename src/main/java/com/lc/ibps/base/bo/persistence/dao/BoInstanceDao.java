package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务对象实例 写操作DAO。
 */
public interface BoInstanceDao extends IDao<String, BoInstancePo> {
}
