/*
 * Reads the generated business tables. A table is found by its definition's code and version
 * (no version: the version of the main definition row); the full read adds its columns and,
 * following the definition relations the way BoDefRepositoryImpl.cascadeLoad does (path of
 * definition ids from the root), the tables of the sub definitions with relation, fk and the
 * parent column the fk refers to.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefRelPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRelRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：业务表本地存储实现
 * </pre>
 */
@Repository
public class BoTableRepositoryImpl extends AbstractRepository<String, BoTablePo, BoTable> implements BoTableRepository {

	@Resource
	private BoTableQueryDao boTableQueryDao;
	@Resource
	private BoColumnRepository boColumnRepository;
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoDefRelRepository boDefRelRepository;

	@Override
	protected Class<BoTablePo> getPoClass() {
		return BoTablePo.class;
	}

	@Override
	public BoTable newInstance() {
		BoTable boTable = new BoTable();
		boTable.setData(new BoTablePo());
		return boTable;
	}

	@Override
	public BoTable newInstance(BoTablePo po) {
		BoTable boTable = new BoTable();
		boTable.setData(po);
		return boTable;
	}

	@Override
	protected IQueryDao<String, BoTablePo> getQueryDao() {
		return this.boTableQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public BoTablePo getByDefCode(String code, Integer version) {
		BoTablePo po = getTable(code, version);
		if (po != null) {
			load(po, po.getDefId());
		}
		return po;
	}

	@Override
	public BoTablePo getByDefCodeWithOutColumn(String code) {
		return getTable(code, null);
	}

	private BoTablePo getTable(String code, Integer version) {
		BoTablePo po = boTableQueryDao.getByKey("getIdByDefCode", b().a("defCode", code).a("version", version).p());
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		return get(po.getId());
	}

	/**
	 * Sets the columns and the sub tables (recursively); path is the definition-id path of the
	 * table's definition, e.g. "A" for the root and "A.B" for its sub B.
	 */
	private void load(BoTablePo table, String path) {
		table.setBoColumnList(boColumnRepository.findByTableId(table.getId()));
		List<BoTablePo> subTableList = new ArrayList<BoTablePo>();
		for (BoDefRelPo rel : boDefRelRepository.findByPP(table.getDefId(), path)) {
			BoDefPo subDef = boDefRepository.get(rel.getSubId());
			BoTablePo subTable = subDef == null ? null : getTable(subDef.getCode(), subDef.getVersion());
			if (subTable == null) {
				continue;
			}
			subTable.setRelation(rel.getRelation());
			subTable.setFk(rel.getFk());
			subTable.setFkRelColumn(getColumn(table, rel.getFromAttr()));
			load(subTable, path + "." + rel.getSubId());
			subTableList.add(subTable);
		}
		table.setSubTableList(subTableList);
	}

	private BoColumnPo getColumn(BoTablePo table, String attrCode) {
		if (StringUtil.isBlank(attrCode)) {
			return null;
		}
		for (BoColumnPo column : table.getBoColumnList()) {
			if (attrCode.equals(column.getAttrCode())) {
				return column;
			}
		}
		return null;
	}
}
