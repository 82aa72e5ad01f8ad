/*
 * Domain class for business object attributes, marked transactional at class level. Like the other
 * bo domain classes, it gets its DAO, query DAO and repository beans from the application context
 * on first use. It reports ibps.bo as its cache name and disables update logging. deleteByDefId
 * removes all attributes of one definition.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.util.TranscationUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 业务对象属性[DOMAIN]
 * 
 * 
 */
@Transactional
public class BoAttribute extends AbstractDomain<String, BoAttributePo> {

	private BoAttributeDao boAttributeDao;
	private BoAttributeQueryDao boAttributeQueryDao;
	private BoAttributeRepository boAttributeRepository;

	public BoAttribute() {

	}

	@Override
	protected void init() {

	}

	/**
	 * Lazy lookup: the field stays null until the first call, then holds the bean for reuse.
	 */
	private BoAttributeDao boAttributeDao() {
		if (this.boAttributeDao == null) {
			this.boAttributeDao = AppUtil.getBean(BoAttributeDao.class);
		}
		return this.boAttributeDao;
	}

	private BoAttributeQueryDao boAttributeQueryDao() {
		if (this.boAttributeQueryDao == null) {
			this.boAttributeQueryDao = AppUtil.getBean(BoAttributeQueryDao.class);
		}
		return this.boAttributeQueryDao;
	}

	private BoAttributeRepository boAttributeRepository() {
		if (this.boAttributeRepository == null) {
			this.boAttributeRepository = AppUtil.getBean(BoAttributeRepository.class);
		}
		return this.boAttributeRepository;
	}

	@Override
	protected IDao<String, BoAttributePo> getInternalDao() {
		return boAttributeDao();
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getInternalQueryDao() {
		return boAttributeQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	public void deleteByDefId(String defId) {
		// Reports the current transaction name first. This does not affect what is deleted.
		TranscationUtil.printCurrentTransactionName();
		// Each matching attribute is deleted by id through the inherited delete. With no matches
		// the loop does nothing.
		List<BoAttributePo> pos = boAttributeRepository().findByDefId(defId);
		for (BoAttributePo boAttributePo : pos) {
			delete(boAttributePo.getId());
		}
	}
}
