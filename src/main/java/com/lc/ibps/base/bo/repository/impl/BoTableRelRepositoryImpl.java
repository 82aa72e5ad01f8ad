/*
 * Stores and queries relation records between tables, under the same "ibps.bo" cache name as
 * BoDefRepositoryImpl. List lookups go through findByKey with a query name and a matching id-query
 * name. Path lookups append "%" to the given path, so the query receives a prefix pattern.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：表关系定义表本地存储实现
 * </pre>
 */
@Repository
public class BoTableRelRepositoryImpl extends AbstractRepository<String, BoTableRelPo, BoTableRel> implements BoTableRelRepository {

	@Resource
	private BoTableRelQueryDao boTableRelQueryDao;

	@Override
	protected Class<BoTableRelPo> getPoClass() {
		return BoTableRelPo.class;
	}


	@Override
	public BoTableRel newInstance() {
		BoTableRelPo po = new BoTableRelPo();
		BoTableRel boTableRel = new BoTableRel();
		boTableRel.setData(po);
		return boTableRel;
	}

	@Override
	public BoTableRel newInstance(BoTableRelPo po) {
		BoTableRel boTableRel = new BoTableRel();
		boTableRel.setData(po);
		return boTableRel;
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getQueryDao() {
		return this.boTableRelQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public List<BoTableRelPo> findByParentId(String parentId) {
		return findByKey("findByParentId", "findIdsByParentId", parentId);
	}

	@Override
	public List<BoTableRelPo> findByPath(String path) {
		// For example, path "A.B" is sent as "A.B%".
		return findByKey("findByPath", "findIdsByPath", b().a("path", path + "%").p());
	}

	@Override
	public List<BoTableRelPo> findByPP(String parentId, String path) {
		return findByKey("findByPP", "findIdsByPP", b().a("parentId", parentId).a("path", path + "%").p());
	}

	/**
	 * Two steps: the DAO gives only the relation's id, then get loads the full record. Returns
	 * null when no relation joins the two ids.
	 */
	@Override
	public BoTableRelPo getByPSID(String parentId, String subId) {
		BoTableRelPo po = boTableRelQueryDao.getByKey("getIdByPSID", b().a("parentId", parentId).a("subId", subId).p());
		if(BeanUtils.isEmpty(po)){
			return null;
		}
		return get(po.getId());
	}

}
