/*
 * Spring repository bean for writing instance records through MyBatis; it adds nothing to
 * MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoInstanceDaoImpl extends MyBatisDaoImpl<String, BoInstancePo> implements BoInstanceDao {
}
