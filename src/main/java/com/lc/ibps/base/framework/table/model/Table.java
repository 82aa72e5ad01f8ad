/*
 * Holds a table's name and comment together with its list of columns.
 */
package com.lc.ibps.base.framework.table.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库表的描述：表名、注释与字段。
 */
public class Table {
	private String name;
	private String comment;
	/**
	 * Starts as an empty list, so getColumnList is non-null unless it is set to null. The getter
	 * returns the list itself, so callers can add columns through it.
	 */
	private List<Column> columnList = new ArrayList<Column>();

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

	public List<Column> getColumnList() {
		return columnList;
	}

	public void setColumnList(List<Column> columnList) {
		this.columnList = columnList;
	}
}
