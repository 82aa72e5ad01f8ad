/*
 * Spring repository bean for reading attribute-to-column mapping records through MyBatis; every
 * query method is inherited unchanged from MyBatisQueryDaoImpl.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisQueryDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttrColumnQueryDaoImpl extends MyBatisQueryDaoImpl<String, BoAttrColumnPo> implements BoAttrColumnQueryDao {
}
