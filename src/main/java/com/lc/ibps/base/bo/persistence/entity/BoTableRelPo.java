/*
 * Links a parent business table to a sub table by their ids, carrying the link's fk, its relation
 * type and a dot-joined path. BoTableRelRepository matches path as a prefix, so a path query
 * returns every relation whose path starts with the given one.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务表关系（bo_table_rel）。
 */
public class BoTableRelPo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String parentId;
	private String subId;
	private String fk;
	private String relation;
	private String path;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}
	public String getFk() {
		return fk;
	}

	public void setFk(String fk) {
		this.fk = fk;
	}
	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
