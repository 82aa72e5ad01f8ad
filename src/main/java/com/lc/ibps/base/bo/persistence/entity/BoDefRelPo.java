/*
 * Holds one parent-to-sub link between two business-object definitions. parentId and subId are
 * definition ids. fk is copied onto the sub table, and fromAttr is the attribute code of the
 * parent column that fk refers to. path is the dot-joined chain of definition ids from the root,
 * such as "A.B"; the XML export writes it with codes instead.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.persistence.entity.AbstractPo;

/**
 * 业务对象关系（bo_def_rel）：父子、外键与路径。
 */
public class BoDefRelPo extends AbstractPo<String> {
	private static final long serialVersionUID = 1L;

	private String parentId;
	private String subId;
	private String fk;
	private String fromAttr;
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
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
