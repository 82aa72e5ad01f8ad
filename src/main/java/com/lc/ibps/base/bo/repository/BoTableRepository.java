package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.repository.IRepository;

/**
 * 业务表 仓库。
 */
public interface BoTableRepository extends IRepository<String, BoTablePo, BoTable> {

	/**
	 * 定义编码与版本（空版本为主版本）的业务表，带字段与子表；没有时为 null。
	 */
	BoTablePo getByDefCode(String code, Integer version);

	/**
	 * 定义主版本的业务表（不带字段与子表）；没有时为 null。
	 */
	BoTablePo getByDefCodeWithOutColumn(String code);
}
