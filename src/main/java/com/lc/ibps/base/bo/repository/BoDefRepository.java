/*
 * Repository for business-object definitions, looked up by id, code, code with version, or form
 * id. It offers code-uniqueness and existence checks and per-code version counts. It also converts
 * a definition to and from text in a chosen DataFormat and writes the definitions of given ids to
 * a file path.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.constants.DataFormat;
import com.lc.ibps.base.bo.domain.BoDef;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.repository.IRepository;

import java.util.List;

/**
 * 业务对象定义 仓库：读取、组装、查询与导出定义。
 */
public interface BoDefRepository extends IRepository<String, BoDefPo, BoDef> {

	BoDefPo getByDefId(String defId);

	boolean isExistsCode(String code, String isMain, String id);

	boolean isExistsCode(String code, String isMain, String pid, String id);

	boolean isExists(BoDefPo po);

	Integer getVersionCountCode(String code);

	BoDefPo getByCode(String code);

	BoDefPo getByCode(String code, int version);

	BoDefPo loadSubWithoutAttrByCode(String code, int version);

	void exportBo(List<String> idList, String realFilePath);

	BoDefPo loadAttr(BoDefPo boDefPo);

	String load(BoDefPo boDef, DataFormat dataFormat);

	BoDefPo parse(String str, DataFormat dataFormat);

	List<BoDefPo> findById(String id, String dataType);

	List<BoDefPo> findByCode(String code);

	List<BoDefPo> findByCode(String code, String dataType);

	List<BoDefPo> findByCode(String code, int version, String dataType);

	BoDefPo getByFormId(String formId);
}
