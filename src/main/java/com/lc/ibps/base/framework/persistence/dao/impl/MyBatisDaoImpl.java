/*
 * Write DAO that maps each operation to a MyBatis statement in a namespace named after the PO
 * class. It runs unique validation before create and update, so a duplicate throws before any SQL
 * runs.
 */
package com.lc.ibps.base.framework.persistence.dao.impl;

import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.entity.IPo;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;

import java.io.Serializable;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.core.ResolvableType;

/**
 * MyBatis写操作DAO，映射命名空间为PO类名（取自泛型参数）。
 */
public abstract class MyBatisDaoImpl<PK extends Serializable, P extends IPo<PK>> implements IDao<PK, P> {

	@Resource
	protected SqlSessionTemplate sqlSessionTemplate;

	private final UniquePropertyValidator uniquePropertyValidator = new UniquePropertyValidator();

	/**
	 * Resolved during construction from the subclass's second type argument. For example, a
	 * subclass binding P to com.x.FooPo makes create run com.x.FooPo.create. A subclass that
	 * leaves P unbound yields null here and fails.
	 */
	private final String namespace = ResolvableType.forClass(getClass()).as(MyBatisDaoImpl.class).resolveGeneric(1).getName();

	protected String sqlKey(String key) {
		return namespace + "." + key;
	}

	@Override
	public void create(P po) {
		uniquePropertyValidator.validate(po, true);
		sqlSessionTemplate.insert(sqlKey("create"), po);
	}

	@Override
	public void update(P po) {
		uniquePropertyValidator.validate(po, false);
		sqlSessionTemplate.update(sqlKey("update"), po);
	}

	@Override
	public void deleteById(PK id) {
		sqlSessionTemplate.delete(sqlKey("delete"), id);
	}

	@Override
	public int updateByKey(String key, Object params) {
		return sqlSessionTemplate.update(sqlKey(key), params);
	}

	@Override
	public UniquePropertyValidator getUniquePropertyValidator() {
		return uniquePropertyValidator;
	}
}
