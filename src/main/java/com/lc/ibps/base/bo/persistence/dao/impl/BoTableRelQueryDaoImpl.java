/*
 * Spring repository bean for querying business table relation records through MyBatis; every
 * method is inherited from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoTableRelQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoTableRelPo> implements BoTableRelQueryDao {
}
