/*
 * Domain object for table relation records, whose DAOs and repository are taken from the
 * application context on first use and then kept in fields. The two delete methods look up the
 * matching relations through the repository and delete each one by id through the inherited
 * delete, one call per record. It uses the cache name "ibps.bo" and turns update logging off.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class BoTableRel extends AbstractDomain<String, BoTableRelPo>{
	
	private BoTableRelDao boTableRelDao;

	private BoTableRelQueryDao boTableRelQueryDao;

	private BoTableRelRepository boTableRelRepository;

	/**
	 * Nothing is set up here, because the accessors below resolve their dependencies on demand.
	 */
	protected void init() {

	}

	/**
	 * The first call fetches the bean and stores it; later calls on this instance reuse the stored
	 * field.
	 */
	private BoTableRelDao boTableRelDao() {
		if (boTableRelDao == null) {
			this.boTableRelDao = AppUtil.getBean(BoTableRelDao.class);
		}
		return boTableRelDao;
	}

	private BoTableRelQueryDao boTableRelQueryDao() {
		if (boTableRelQueryDao == null) {
			this.boTableRelQueryDao = AppUtil.getBean(BoTableRelQueryDao.class);
		}
		return boTableRelQueryDao;
	}

	private BoTableRelRepository boTableRelRepository() {
		if (boTableRelRepository == null) {
			this.boTableRelRepository = AppUtil.getBean(BoTableRelRepository.class);
		}
		return boTableRelRepository;
	}

	@Override
	protected IDao<String, BoTableRelPo> getInternalDao() {
		return this.boTableRelDao();
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getInternalQueryDao() {
		return this.boTableRelQueryDao();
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
	 * 根据父Id删除。
	 * @param parentId
	 */
	public void deleteByParentId(String parentId) {
		// An empty result deletes nothing, and each record is deleted in a separate call, so
		// caching or logging in delete runs once per record.
		List<BoTableRelPo> pos = boTableRelRepository().findByParentId(parentId);
		for (BoTableRelPo po : pos) {
			delete(po.getId());
		}
	}

	/**
	 * 根据路径删除关系
	 * @param path
	 */
	public void deleteByPath(String path) {
		// Only records that findByPath returns for this path are removed.
		List<BoTableRelPo> pos = boTableRelRepository().findByPath(path);
		for (BoTableRelPo po : pos) {
			delete(po.getId());
		}
	}
}
