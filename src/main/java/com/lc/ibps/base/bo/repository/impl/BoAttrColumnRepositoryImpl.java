/*
 * Queries the attribute-to-column rows of business-object definitions, under the "ibps.bo" cache
 * name.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务属性与物理字段对应本地存储实现
 * </pre>
 */
@Repository
public class BoAttrColumnRepositoryImpl extends AbstractRepository<String, BoAttrColumnPo, BoAttrColumn> implements BoAttrColumnRepository {

	@Resource
	private BoAttrColumnQueryDao boAttrColumnQueryDao;

	@Override
	protected Class<BoAttrColumnPo> getPoClass() {
		return BoAttrColumnPo.class;
	}

	/**
	 * Wraps a fresh empty Po, so a new domain object has data to fill from the start.
	 */
	@Override
	public BoAttrColumn newInstance() {
		BoAttrColumn boAttrColumn = new BoAttrColumn();
		boAttrColumn.setData(new BoAttrColumnPo());
		return boAttrColumn;
	}

	/**
	 * Wraps the given Po as the domain object's data instead of building a new one.
	 */
	@Override
	public BoAttrColumn newInstance(BoAttrColumnPo po) {
		BoAttrColumn boAttrColumn = new BoAttrColumn();
		boAttrColumn.setData(po);
		return boAttrColumn;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getQueryDao() {
		return this.boAttrColumnQueryDao;
	}

	/**
	 * Returns the same name as BoAttributeRepositoryImpl, BoColumnRepositoryImpl,
	 * BoDefRelRepositoryImpl and BoTableRepositoryImpl.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoAttrColumnPo> findByDefId(String defId) {
		// The definition id is passed bare as the only parameter, with findIdsByDefId named
		// alongside the row statement findByDefId.
		return findByKey("findByDefId", "findIdsByDefId", defId);
	}
}
