package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务表关系 写操作DAO。
 */
public interface BoTableRelDao extends IDao<String, BoTableRelPo> {
}
