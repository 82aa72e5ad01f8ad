/*
 * Queries the column rows of the generated business tables, under the "ibps.bo" cache name.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：物理字段本地存储实现
 * </pre>
 */
@Repository
public class BoColumnRepositoryImpl extends AbstractRepository<String, BoColumnPo, BoColumn> implements BoColumnRepository {

	/**
	 * Supplied to AbstractRepository through getQueryDao for the inherited queries.
	 */
	@Resource
	private BoColumnQueryDao boColumnQueryDao;

	@Override
	protected Class<BoColumnPo> getPoClass() {
		return BoColumnPo.class;
	}

	@Override
	public BoColumn newInstance() {
		// Returns a domain object that wraps a new empty BoColumnPo rather than one with null
		// data.
		BoColumn boColumn = new BoColumn();
		boColumn.setData(new BoColumnPo());
		return boColumn;
	}

	@Override
	public BoColumn newInstance(BoColumnPo po) {
		// Wraps the given Po as the domain object's data.
		BoColumn boColumn = new BoColumn();
		boColumn.setData(po);
		return boColumn;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getQueryDao() {
		return this.boColumnQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Matches the cache name of the attribute, attribute-column, relation and table
		// repositories.
		return "ibps.bo";
	}

	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		// BoTableRepositoryImpl.load calls this for every table it loads, root and sub tables
		// alike, to fill boColumnList.
		return findByKey("findByTableId", "findIdsByTableId", tableId);
	}
}
