/*
 * Repository for definition relations. findByPath and findByPP match on a path prefix, and
 * findByPP also filters on the parent id; getByPSID gives one relation per parent and sub pair.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoDefRel;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务对象关系 仓库。
 */
public interface BoDefRelRepository extends IRepository<String, BoDefRelPo, BoDefRel> {

	List<BoDefRelPo> findByParentId(String parentId);

	List<BoDefRelPo> findBySubId(String subId);

	List<BoDefRelPo> findByPath(String path);

	List<BoDefRelPo> findByPP(String parentId, String path);

	BoDefRelPo getByPSID(String parentId, String subId);
}
