/*
 * Queries the attributes of business-object definitions, under the "ibps.bo" cache name.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.persistence.dao.BoAttributeQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.repository.BoAttributeRepository;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务对象属性本地存储实现
 * </pre>
 */
@Repository
public class BoAttributeRepositoryImpl extends AbstractRepository<String, BoAttributePo, BoAttribute> implements BoAttributeRepository {

	/**
	 * Query dao handed to AbstractRepository through getQueryDao.
	 */
	@Resource
	private BoAttributeQueryDao boAttributeQueryDao;

	@Override
	protected Class<BoAttributePo> getPoClass() {
		// Tells the inherited code which Po type this repository maps.
		return BoAttributePo.class;
	}

	@Override
	public BoAttribute newInstance() {
		// Creates a domain object that already holds an empty BoAttributePo, so setters on its
		// data work at once.
		BoAttribute boAttribute = new BoAttribute();
		boAttribute.setData(new BoAttributePo());
		return boAttribute;
	}

	@Override
	public BoAttribute newInstance(BoAttributePo po) {
		// Uses the caller's Po as the domain object's data.
		BoAttribute boAttribute = new BoAttribute();
		boAttribute.setData(po);
		return boAttribute;
	}

	@Override
	protected IQueryDao<String, BoAttributePo> getQueryDao() {
		return this.boAttributeQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bo" name with the attribute-column, column, relation and table
		// repositories.
		return "ibps.bo";
	}

	/**
	 * Ordered by sn.
	 */
	@Override
	public List<BoAttributePo> findByDefId(String defId) {
		// Both statement names go to findByKey with the definition id as the only parameter.
		return findByKey("findByDefId", "findIdsByDefId", defId);
	}
}
