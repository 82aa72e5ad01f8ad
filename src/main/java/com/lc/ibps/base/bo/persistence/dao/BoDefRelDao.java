package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.IDao;

/**
 * 业务对象关系 写操作DAO。
 */
public interface BoDefRelDao extends IDao<String, BoDefRelPo> {
}
