/*
 * Spring repository bean for writing definition relation records through MyBatis, with no methods
 * beyond MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefRelDaoImpl extends MyBatisDaoImpl<String, BoDefRelPo> implements BoDefRelDao {
}
