package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 物理字段 写操作DAO。
 */
public interface BoColumnDao extends IDao<String, BoColumnPo> {
}
