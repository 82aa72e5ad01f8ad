/*
 * Domain class for relations between business object definitions, transactional at class level.
 * Its beans are looked up lazily from the application context. The inherited AbstractDomain works
 * over its DAOs with the ibps.bo cache name and no update log. Three delete methods differ only in
 * how rows are selected: by parent id, by path or by sub id.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoDefRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * 业务关系定义(BO_DEF_REL)
 * 
 * 
 */
@Transactional
public class BoDefRel extends AbstractDomain<String, BoDefRelPo> {

	private BoDefRelDao boDefRelDao;
	private BoDefRelQueryDao boDefRelQueryDao;
	private BoDefRelRepository boDefRelRepository;

	public BoDefRel() {

	}

	@Override
	protected void init() {

	}

	private BoDefRelDao boDefRelDao() {
		if (this.boDefRelDao == null) {
			this.boDefRelDao = AppUtil.getBean(BoDefRelDao.class);
		}
		return this.boDefRelDao;
	}

	private BoDefRelQueryDao boDefRelQueryDao() {
		if (this.boDefRelQueryDao == null) {
			this.boDefRelQueryDao = AppUtil.getBean(BoDefRelQueryDao.class);
		}
		return this.boDefRelQueryDao;
	}

	private BoDefRelRepository boDefRelRepository() {
		if (this.boDefRelRepository == null) {
			this.boDefRelRepository = AppUtil.getBean(BoDefRelRepository.class);
		}
		return this.boDefRelRepository;
	}

	@Override
	protected IDao<String, BoDefRelPo> getInternalDao() {
		return boDefRelDao();
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getInternalQueryDao() {
		return boDefRelQueryDao();
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	/**
	 * Removes relations whose parent is the given id. Each match is deleted through the inherited
	 * delete.
	 */
	public void deleteByParentId(String parentId) {
		List<BoDefRelPo> pos = boDefRelRepository().findByParentId(parentId);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}

	/**
	 * Selection by path is left to the repository's findByPath. Whatever it returns is deleted row
	 * by row.
	 */
	public void deleteByPath(String parentPath) {
		List<BoDefRelPo> pos = boDefRelRepository().findByPath(parentPath);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}

	/**
	 * Removes relations found by the given sub id; this is the counterpart of deleteByParentId.
	 */
	public void deleteBySubId(String subId) {
		List<BoDefRelPo> pos = boDefRelRepository().findBySubId(subId);
		for (BoDefRelPo po : pos) {
			delete(po.getId());
		}
	}
}
