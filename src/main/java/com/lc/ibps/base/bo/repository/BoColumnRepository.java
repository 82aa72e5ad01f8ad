package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 物理字段 仓库。
 */
public interface BoColumnRepository extends IRepository<String, BoColumnPo, BoColumn> {

	/**
	 * 业务表的字段，按序号排列。
	 */
	List<BoColumnPo> findByTableId(String tableId);
}
