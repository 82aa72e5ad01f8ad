/*
 * Collects named filter conditions and a one-row limit into a parameter map.
 */
package com.lc.ibps.api.base.query;

import java.util.Map;

/**
 * 查询过滤器：条件与分页，以参数Map交给映射语句。
 */
public interface QueryFilter {

	void addFilterWithRealValue(String name, Object value, Object realValue, QueryOP op);

	void setPageLimitOne();

	Map<String, Object> getParams();
}
