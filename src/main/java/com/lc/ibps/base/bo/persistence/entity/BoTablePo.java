/*
 * Describes one generated physical table of a definition version, optionally with its tree. The
 * scalar fields come from the table row. BoTableRepositoryImpl.load fills boColumnList and
 * subTableList, and sets relation, fk and fkRelColumn on each sub table to describe its link to
 * the parent table it sits under.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务表（bo_table）：某业务定义版本生成的物理表；字段、子表与关系在加载时填入。
 */
public class BoTablePo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String defId;
	private String defCode;
	/**
	 * Version of the owning definition; repository lookups take null to mean the main version.
	 */
	private Integer version;
	private String name;
	private String comment;
	private String dsAlias;
	private String isExternal;
	private String relation;
	private String fk;
	/**
	 * Parent column whose attrCode equals the relation's fromAttr; it is null on a root table,
	 * when fromAttr is blank, or when no column matches.
	 */
	private BoColumnPo fkRelColumn;
	/**
	 * These start empty so that a table read without its columns or sub tables can still be
	 * iterated.
	 */
	private List<BoColumnPo> boColumnList = new ArrayList<BoColumnPo>();
	private List<BoTablePo> subTableList = new ArrayList<BoTablePo>();

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getDefCode() {
		return defCode;
	}

	public void setDefCode(String defCode) {
		this.defCode = defCode;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}

	public BoColumnPo getFkRelColumn() {
		return fkRelColumn;
	}

	public void setFkRelColumn(BoColumnPo fkRelColumn) {
		this.fkRelColumn = fkRelColumn;
	}

	public List<BoColumnPo> getBoColumnList() {
		return boColumnList;
	}

	public void setBoColumnList(List<BoColumnPo> boColumnList) {
		this.boColumnList = boColumnList;
	}

	public List<BoTablePo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<BoTablePo> subTableList) {
		this.subTableList = subTableList;
	}

	/**
	 * 主键字段。
	 */
	public List<BoColumnPo> getPrimayKey() {
		// Matches an exact, case-sensitive "Y" and keeps the order of boColumnList; when no column
		// is flagged the result is an empty list, not null.
		List<BoColumnPo> list = new ArrayList<BoColumnPo>();
		for (BoColumnPo column : boColumnList) {
			if ("Y".equals(column.getIsPk())) {
				list.add(column);
			}
		}
		return list;
	}
}
