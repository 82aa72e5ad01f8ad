/*
 * Spring repository bean for writing business-object attribute records through MyBatis, inheriting
 * all of its operations from MyBatisDaoImpl without additions.
 */
package com.lc.ibps.base.bo.persistence.dao.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.impl.MyBatisDaoImpl;

import org.springframework.stereotype.Repository;

@Repository
public class BoAttributeDaoImpl extends MyBatisDaoImpl<String, BoAttributePo> implements BoAttributeDao {
}
