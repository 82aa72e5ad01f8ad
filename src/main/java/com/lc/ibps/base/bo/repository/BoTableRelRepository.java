/*
 * Repository for business-table relations, queried by parent id, by path prefix, by parent id with
 * path, or as the single relation between a parent id and a sub id.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务表关系 仓库。
 */
public interface BoTableRelRepository extends IRepository<String, BoTableRelPo, BoTableRel> {

	List<BoTableRelPo> findByParentId(String parentId);

	/**
	 * 路径以 path 开头的关系。
	 */
	List<BoTableRelPo> findByPath(String path);

	List<BoTableRelPo> findByPP(String parentId, String path);

	/**
	 * 父表与子表之间的关系；没有时为 null。
	 */
	BoTableRelPo getByPSID(String parentId, String subId);
}
