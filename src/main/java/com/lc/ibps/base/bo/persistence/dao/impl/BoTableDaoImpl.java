/*
 * Spring repository bean for writing business table records through MyBatis, with no methods
 * beyond MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableDaoImpl extends MyBatisDaoImpl<String, BoTablePo> implements BoTableDao {
}
