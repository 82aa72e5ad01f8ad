/*
 * The tenant switch is looked up through AppUtil on each call, and nothing is cached in this
 * class.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 租户设置。
 */
public class TenantUtil {

	/**
	 * 是否启用租户（设置 tenant.enabled，默认 false）。
	 */
	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("tenant.enabled", Boolean.class, false);
	}
}
