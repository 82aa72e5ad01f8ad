/*
 * Read DAO that uses the same namespace rule as MyBatisDaoImpl, so reads and writes of one PO
 * share a mapper namespace. Statement names are fixed for get, findAll and count, and the caller
 * supplies them for the ByKey methods.
 */
package com.lc.ibps.base.framework.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.core.ResolvableType;

/**
 * MyBatis查询DAO，映射命名空间为PO类名（取自泛型参数）。
 */
public abstract class MyBatisQueryDaoImpl<PK extends Serializable, P extends IPo<PK>> implements IQueryDao<PK, P> {

	@Resource
	protected SqlSessionTemplate sqlSessionTemplate;

	private final String namespace = ResolvableType.forClass(getClass()).as(MyBatisQueryDaoImpl.class).resolveGeneric(1).getName();

	protected String sqlKey(String key) {
		return namespace + "." + key;
	}

	@Override
	public P get(PK id) {
		// MyBatis selectOne fails when a statement returns more than one row, so get, getByKey and
		// both count methods need single-row statements.
		return sqlSessionTemplate.selectOne(sqlKey("get"), id);
	}

	@Override
	public P getByKey(String key, Object params) {
		return sqlSessionTemplate.selectOne(sqlKey(key), params);
	}

	@Override
	public List<P> findByKey(String key, Object params) {
		return sqlSessionTemplate.selectList(sqlKey(key), params);
	}

	@Override
	public List<PK> findIdsByKey(String key, Object params) {
		// The statement must select only the key column, because the list is not checked against
		// PK.
		return sqlSessionTemplate.selectList(sqlKey(key), params);
	}

	@Override
	public List<P> findAll() {
		return sqlSessionTemplate.selectList(sqlKey("findAll"));
	}

	@Override
	public Integer count(Object params) {
		return sqlSessionTemplate.selectOne(sqlKey("count"), params);
	}

	@Override
	public Integer countByQueryFilter(String key, QueryFilter queryFilter) {
		// Passes the filter's parameters, not the filter itself, to the statement.
		return sqlSessionTemplate.selectOne(sqlKey(key), queryFilter.getParams());
	}
}
