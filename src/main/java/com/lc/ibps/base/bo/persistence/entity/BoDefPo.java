/*
 * Business-object definition held as a persistent record together with an in-memory tree. attrList
 * holds its attributes, subDefList its child definitions and boDefRelList its relations, and each
 * starts as an empty mutable list. DataObjectModel uses code as the outer data key and path
 * prefix, and walks subDefList by code. getAttr finds an attribute by code, and addSubDef grows
 * the child list. The list setters store the given lists directly, so later changes made through
 * either reference are shared.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 业务对象定义（bo_def）；属性、子定义、关系及 path、saveType 只在内存中。
 */
public class BoDefPo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Matched exactly by DataObjectModel when unwrapping data and stripping key prefixes, and by
	 * getSubBoDefByPath against each path segment.
	 */
	private String code;
	private String desc;
	private String typeId;
	private String boType;
	private String status;
	private String isCreateTable;
	private String dsAlias;
	private String dsName;
	private String pk;
	private String options;
	private String dataFormat;
	/**
	 * Integer with no default, so it is null until set.
	 */
	private Integer version;
	/**
	 * Kept as a string, the same type BoDefQueryDao.isExistsCode takes for its isMain filter.
	 */
	private String isMain;
	private String createBy;
	private Date createTime;
	private String tblName;
	private String state;
	private String path;
	/**
	 * Separate from DataObjectModel's own saveType field; nothing in this code copies one to the
	 * other.
	 */
	private String saveType;
	private String fk;
	private String fromAttr;
	private String relation;
	/**
	 * A single attribute object held on its own; nothing here checks that it is also in attrList.
	 */
	private BoAttributePo fkRelAttribute;
	/**
	 * Starts as an empty list so getAttr and getSubBoDefByPath can iterate without null checks,
	 * unless a setter later installs null.
	 */
	private List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
	private List<BoDefPo> subDefList = new ArrayList<BoDefPo>();
	private List<BoDefRelPo> boDefRelList = new ArrayList<BoDefRelPo>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}
	public String getBoType() {
		return boType;
	}

	public void setBoType(String boType) {
		this.boType = boType;
	}
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	public String getIsCreateTable() {
		return isCreateTable;
	}

	public void setIsCreateTable(String isCreateTable) {
		this.isCreateTable = isCreateTable;
	}
	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
	public String getDsName() {
		return dsName;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}
	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}
	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}
	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}
	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}
	public String getFromAttr() {
		return fromAttr;
	}

	public void setFromAttr(String fromAttr) {
		this.fromAttr = fromAttr;
	}
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
	public BoAttributePo getFkRelAttribute() {
		return fkRelAttribute;
	}

	public void setFkRelAttribute(BoAttributePo fkRelAttribute) {
		this.fkRelAttribute = fkRelAttribute;
	}
	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<BoAttributePo> attrList) {
		// Passing null here makes a later getAttr throw a NullPointerException when it iterates.
		this.attrList = attrList;
	}
	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		// Passing null here breaks addSubDef and DataObjectModel.getSubBoDefByPath in the same
		// way.
		this.subDefList = subDefList;
	}
	public List<BoDefRelPo> getBoDefRelList() {
		return boDefRelList;
	}

	public void setBoDefRelList(List<BoDefRelPo> boDefRelList) {
		this.boDefRelList = boDefRelList;
	}

	/**
	 * 按编码取属性，没有时为 null。
	 */
	public BoAttributePo getAttr(String code) {
		// Linear scan in list order; with duplicate codes the first attribute wins.
		for (BoAttributePo attr : attrList) {
			// Attributes with a null code are skipped, and a null argument never matches because
			// equals(null) is false.
			if (attr.getCode() != null && attr.getCode().equals(code)) {
				return attr;
			}
		}
		return null;
	}

	public void addSubDef(BoDefPo subDef) {
		// Appends to whatever list is currently held, including one passed in through
		// setSubDefList, so that caller's list changes too.
		subDefList.add(subDef);
	}
}
