/*
 * Repository for business-object attributes, adding a lookup of the attributes that belong to one
 * definition id.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoAttribute;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务对象属性 仓库。
 */
public interface BoAttributeRepository extends IRepository<String, BoAttributePo, BoAttribute> {

	List<BoAttributePo> findByDefId(String defId);
}
