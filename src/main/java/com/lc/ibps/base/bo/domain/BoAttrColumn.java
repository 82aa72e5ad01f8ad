/*
 * Domain service for attribute-to-column mapping records. It resolves its DAO, query DAO and
 * repository beans lazily from the application context. The first two back the inherited
 * AbstractDomain, which uses the ibps.bo cache name with update logging switched off. Its one
 * added operation removes every mapping of a definition.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BoAttrColumn extends AbstractDomain<String, BoAttrColumnPo> {

	private BoAttrColumnDao boAttrColumnDao;
	private BoAttrColumnQueryDao boAttrColumnQueryDao;
	private BoAttrColumnRepository boAttrColumnRepository;

	public BoAttrColumn() {

	}

	@Override
	protected void init() {

	}

	/**
	 * Each accessor looks its bean up once, on first call, and keeps it in the field. Later calls
	 * reuse it.
	 */
	private BoAttrColumnDao boAttrColumnDao() {
		if (this.boAttrColumnDao == null) {
			this.boAttrColumnDao = AppUtil.getBean(BoAttrColumnDao.class);
		}
		return this.boAttrColumnDao;
	}

	private BoAttrColumnQueryDao boAttrColumnQueryDao() {
		if (this.boAttrColumnQueryDao == null) {
			this.boAttrColumnQueryDao = AppUtil.getBean(BoAttrColumnQueryDao.class);
		}
		return this.boAttrColumnQueryDao;
	}

	private BoAttrColumnRepository boAttrColumnRepository() {
		if (this.boAttrColumnRepository == null) {
			this.boAttrColumnRepository = AppUtil.getBean(BoAttrColumnRepository.class);
		}
		return this.boAttrColumnRepository;
	}

	@Override
	protected IDao<String, BoAttrColumnPo> getInternalDao() {
		return boAttrColumnDao();
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getInternalQueryDao() {
		return boAttrColumnQueryDao();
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
		// Rows are found through the repository, then removed one by one through the inherited
		// delete, so the base class's per-record handling applies to each. An empty result deletes
		// nothing.
		List<BoAttrColumnPo> pos = boAttrColumnRepository().findByDefId(defId);
		for (BoAttrColumnPo po : pos) {
			delete(po.getId());
		}
	}
}
