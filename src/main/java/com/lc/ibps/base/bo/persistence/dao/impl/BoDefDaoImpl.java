/*
 * Spring repository bean for writing definition records through MyBatis, relying wholly on
 * MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoDefDaoImpl extends MyBatisDaoImpl<String, BoDefPo> implements BoDefDao {
}
