/*
 * Stores and queries relation records between business-object definitions, under the "ibps.bo"
 * cache name. Path lookups append "%" to the given path, so the query receives a prefix pattern.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.persistence.dao.BoDefRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务对象关系本地存储实现
 * </pre>
 */
@Repository
public class BoDefRelRepositoryImpl extends AbstractRepository<String, BoDefRelPo, BoDefRel> implements BoDefRelRepository {

	@Resource
	private BoDefRelQueryDao boDefRelQueryDao;

	@Override
	protected Class<BoDefRelPo> getPoClass() {
		return BoDefRelPo.class;
	}

	@Override
	public BoDefRel newInstance() {
		BoDefRel boDefRel = new BoDefRel();
		boDefRel.setData(new BoDefRelPo());
		return boDefRel;
	}

	@Override
	public BoDefRel newInstance(BoDefRelPo po) {
		BoDefRel boDefRel = new BoDefRel();
		boDefRel.setData(po);
		return boDefRel;
	}

	@Override
	protected IQueryDao<String, BoDefRelPo> getQueryDao() {
		return this.boDefRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoDefRelPo> findByParentId(String parentId) {
		return findByKey("findByParentId", "findIdsByParentId", parentId);
	}

	@Override
	public List<BoDefRelPo> findBySubId(String subId) {
		return findByKey("findBySubId", "findIdsBySubId", subId);
	}

	@Override
	public List<BoDefRelPo> findByPath(String path) {
		return findByKey("findByPath", "findIdsByPath", b().a("path", path + "%").p());
	}

	@Override
	public List<BoDefRelPo> findByPP(String parentId, String path) {
		return findByKey("findByPP", "findIdsByPP", b().a("parentId", parentId).a("path", path + "%").p());
	}

	/**
	 * Reads the relation's id, then loads the record; null when no relation joins the two ids.
	 */
	@Override
	public BoDefRelPo getByPSID(String parentId, String subId) {
		BoDefRelPo po = boDefRelQueryDao.getByKey("getIdByPSID", b().a("parentId", parentId).a("subId", subId).p());
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return get(po.getId());
	}
}
