package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 属性字段对应 写操作DAO。
 */
public interface BoAttrColumnDao extends IDao<String, BoAttrColumnPo> {
}
