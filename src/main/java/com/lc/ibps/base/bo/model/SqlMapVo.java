/*
 * Carries a generated SQL statement with its parameters, main-table flag, key, operation and
 * data-source alias, as plain fields with no checks or defaults.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;
import java.util.Map;

/**
 * 生成的业务表SQL：语句、每行一组的位置参数、查询用的命名参数，及主表标记、主键、操作与数据源别名。
 */
public class SqlMapVo {
	private String sql;
	/**
	 * params holds one Object[] per row and param one named map; the two names differ by one
	 * letter, so pick the accessor with care.
	 */
	private List<Object[]> params;
	private Map<String, Object> param;
	private boolean main;
	private String mainKey;
	private String op;
	private String dsAlias;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object[]> getParams() {
		return params;
	}

	public void setParams(List<Object[]> params) {
		this.params = params;
	}

	public Map<String, Object> getParam() {
		return param;
	}

	public void setParam(Map<String, Object> param) {
		this.param = param;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public String getOp() {
		return op;
	}

	public void setOp(String op) {
		this.op = op;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
}
