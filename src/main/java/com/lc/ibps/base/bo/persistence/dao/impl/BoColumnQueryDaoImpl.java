/*
 * Spring repository bean for reading physical column records through MyBatis; all lookups are
 * inherited from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoColumnQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoColumnPo> implements BoColumnQueryDao {
}
