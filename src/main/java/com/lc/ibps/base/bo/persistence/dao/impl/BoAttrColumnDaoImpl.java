/*
 * Spring repository bean giving MyBatis-backed write access to attribute-to-column mapping
 * records; all behaviour comes from MyBatisDaoImpl, nothing is added.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttrColumnDaoImpl extends MyBatisDaoImpl<String, BoAttrColumnPo> implements BoAttrColumnDao {
}
