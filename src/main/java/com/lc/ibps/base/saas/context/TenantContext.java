/*
 * Static per-thread tenant state, so values stay on a thread until they are overwritten or
 * removed.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程的租户与是否使用租户数据源。
 */
public class TenantContext {
	private static final ThreadLocal<String> TENANT_ID = new ThreadLocal<String>();
	private static final ThreadLocal<Boolean> TENANT_DATASOURCE = new ThreadLocal<Boolean>();

	/**
	 * 当前租户，未设置时为 "-999"（无租户）。
	 */
	public static String getCurrentTenantId() {
		String tenantId = TENANT_ID.get();
		// Setting the tenant to null brings back this fallback.
		return tenantId == null ? "-999" : tenantId;
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	/**
	 * 改用租户下的默认数据源。
	 */
	public static void clearTenantDatasource() {
		// Removes the flag rather than storing false.
		TENANT_DATASOURCE.remove();
	}

	/**
	 * 设置是否使用当前（租户）数据源。
	 */
	public static void setTenantDatasource(boolean tenantDatasource) {
		TENANT_DATASOURCE.set(tenantDatasource);
	}
}
