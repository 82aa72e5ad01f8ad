/*
 * Write contract of one persistence type. updateByKey runs a named statement and returns an int,
 * and the validator is exposed so it can be configured.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.framework.persistence.entity.IPo;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

import java.io.Serializable;

/**
 * 写操作DAO。
 */
public interface IDao<PK extends Serializable, P extends IPo<PK>> {

	void create(P po);

	void update(P po);

	void deleteById(PK id);

	int updateByKey(String key, Object params);

	UniquePropertyValidator getUniquePropertyValidator();
}
