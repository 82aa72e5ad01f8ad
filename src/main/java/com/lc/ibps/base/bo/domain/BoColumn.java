/*
 * Domain class for physical column records, transactional at class level. It follows the same
 * pattern as the other bo domains: DAO, query DAO and repository beans are fetched lazily via
 * AppUtil, and the first two back the inherited AbstractDomain. The cache name is ibps.bo and
 * update logging is off. deleteByTableId clears all columns of one table.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 物理字段(BO_COLUMN)
 * 
 * 
 */
@Transactional
public class BoColumn extends AbstractDomain<String, BoColumnPo> {

	private BoColumnDao boColumnDao;
	private BoColumnQueryDao boColumnQueryDao;
	private BoColumnRepository boColumnRepository;

	public BoColumn() {

	}

	@Override
	protected void init() {

	}

	private BoColumnDao boColumnDao() {
		if (this.boColumnDao == null) {
			this.boColumnDao = AppUtil.getBean(BoColumnDao.class);
		}
		return this.boColumnDao;
	}

	private BoColumnQueryDao boColumnQueryDao() {
		if (this.boColumnQueryDao == null) {
			this.boColumnQueryDao = AppUtil.getBean(BoColumnQueryDao.class);
		}
		return this.boColumnQueryDao;
	}

	private BoColumnRepository boColumnRepository() {
		if (this.boColumnRepository == null) {
			this.boColumnRepository = AppUtil.getBean(BoColumnRepository.class);
		}
		return this.boColumnRepository;
	}

	@Override
	protected IDao<String, BoColumnPo> getInternalDao() {
		return boColumnDao();
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getInternalQueryDao() {
		return boColumnQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		// Matches the region string loaded by BusinessObjectCacheLoadingInitialzation.
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	public void deleteByTableId(String id) {
		// Columns are looked up by table id and deleted one at a time through the inherited
		// delete, not in a single bulk statement.
		List<BoColumnPo> pos = boColumnRepository().findByTableId(id);
		for (BoColumnPo boColumnPo : pos) {
			delete(boColumnPo.getId());
		}
	}
}
