/*
 * Repository for the rows that map a definition's attributes to physical columns; findByDefId
 * returns every such row of one definition id.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务属性与物理字段对应 仓库。
 */
public interface BoAttrColumnRepository extends IRepository<String, BoAttrColumnPo, BoAttrColumn> {

	List<BoAttrColumnPo> findByDefId(String defId);
}
