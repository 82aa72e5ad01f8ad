/*
 * Read contract of one persistence type. The ...ByKey methods run a named statement, and
 * findIdsByKey returns keys that AbstractRepository loads one by one through its cache.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.io.Serializable;
import java.util.List;

/**
 * 查询DAO。
 */
public interface IQueryDao<PK extends Serializable, P extends IPo<PK>> {

	P get(PK id);

	P getByKey(String key, Object params);

	List<P> findByKey(String key, Object params);

	List<PK> findIdsByKey(String key, Object params);

	List<P> findAll();

	Integer count(Object params);

	Integer countByQueryFilter(String key, QueryFilter queryFilter);
}
