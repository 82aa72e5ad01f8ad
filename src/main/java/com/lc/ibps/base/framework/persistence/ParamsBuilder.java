/*
 * Chainable map builder for statement parameters. A repeated key overwrites the earlier value.
 */
package com.lc.ibps.base.framework.persistence;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询参数构建器：b().a(key, value).p()。
 */
public class ParamsBuilder {
	private final Map<String, Object> params = new HashMap<String, Object>();

	public ParamsBuilder a(String key, Object value) {
		params.put(key, value);
		return this;
	}

	public Map<String, Object> p() {
		// Returns the live map, not a copy.
		return params;
	}
}
