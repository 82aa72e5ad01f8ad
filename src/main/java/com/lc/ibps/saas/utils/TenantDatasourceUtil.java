/*
 * Checks a data source alias against a configured allow-list that is read on each call.
 */
package com.lc.ibps.saas.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Arrays;

/**
 * 租户数据源授权。
 */
public class TenantDatasourceUtil {

	/**
	 * 数据源别名是否在设置 tenant.datasource.auth（逗号分隔）中；空别名即 "default"。
	 */
	public static boolean isAuth(String alias) {
		String key = StringUtil.isBlank(alias) ? "default" : alias.trim();
		String[] aliases = StringUtil.split(AppUtil.getProperty("tenant.datasource.auth", ""), ",");
		// Matching is exact after trimming both sides. For example, the setting "default, ds1"
		// with alias " ds1 " gives key ds1, which matches.
		return Arrays.stream(aliases).map(String::trim).anyMatch(key::equals);
	}
}
