/*
 * Spring repository bean for writing physical column records through MyBatis; it adds nothing to
 * MyBatisDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoColumnDaoImpl extends MyBatisDaoImpl<String, BoColumnPo> implements BoColumnDao {
}
