/*
 * Gathers query conditions into a parameter map keyed by condition name.
 */
package com.lc.ibps.base.db.model;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;

import java.util.HashMap;
import java.util.Map;

/**
 * 默认查询过滤器：条件名对应真实值，分页条数以 limit 传入。
 */
public class DefaultQueryFilter implements QueryFilter {
	private final Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op) {
		// Only realValue is stored, and a repeated name replaces the earlier value.
		params.put(name, realValue);
	}

	@Override
	public void setPageLimitOne() {
		// A later condition named "limit" would replace this 1.
		params.put("limit", 1);
	}

	@Override
	public Map<String, Object> getParams() {
		return params;
	}
}
