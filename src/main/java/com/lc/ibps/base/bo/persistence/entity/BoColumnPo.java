/*
 * Physical column record that adds a persistence id, owning table id, key flags and sn to
 * DefaultColumn's column description; equality and hashing rest on id alone.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.persistence.entity.IPo;

import java.util.Objects;

/**
 * 物理字段（bo_column）。
 */
public class BoColumnPo extends DefaultColumn implements IPo<String> {
	private static final long serialVersionUID = 1L;

	private String id;
	private String tableId;
	/**
	 * Key flags start as "N", so a new column is marked as neither key until set.
	 */
	private String isPk = "N";
	private String isFk = "N";
	private Integer sn;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	public Integer getSn() {
		return sn;
	}

	public void setSn(Integer sn) {
		this.sn = sn;
	}

	@Override
	public boolean equals(Object obj) {
		// Only id is compared, not the inherited column fields; a null id never matches, so
		// distinct unsaved columns stay separate in sets.
		return obj instanceof BoColumnPo && id != null && id.equals(((BoColumnPo) obj).id);
	}

	@Override
	public int hashCode() {
		// A null id hashes to 0, in line with equals.
		return Objects.hashCode(id);
	}
}
