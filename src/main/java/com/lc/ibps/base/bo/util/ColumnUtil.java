/*
 * Reads a column from a JDBC result set by its name, returning a Clob as a String and any other
 * value unchanged.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 字段取值。
 */
public class ColumnUtil {

	/**
	 * 按字段名从结果集取值，大文本转为字符串。
	 */
	public static Object getValue(BoColumnPo column, ResultSet rs) throws SQLException {
		Object value = rs.getObject(column.getName());
		if (value instanceof Clob) {
			Clob clob = (Clob) value;
			// Clob positions start at 1, so this copies the whole text.
			return clob.getSubString(1, (int) clob.length());
		}
		return value;
	}
}
