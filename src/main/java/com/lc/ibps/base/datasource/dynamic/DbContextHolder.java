/*
 * Holds, per thread, the data source alias that DynamicDataSource uses to route connections.
 */
package com.lc.ibps.base.datasource.dynamic;

/**
 * 当前线程使用的数据源别名与数据库类型。
 */
public class DbContextHolder {
	private static final ThreadLocal<String> ALIAS = new ThreadLocal<String>();
	private static final ThreadLocal<String> DB_TYPE = new ThreadLocal<String>();

	public static void setDataSource(String alias, String dbType) {
		ALIAS.set(alias);
		DB_TYPE.set(dbType);
	}

	public static String getDataSource() {
		return ALIAS.get();
	}

	/**
	 * Removing both values stops a pooled thread from carrying an alias into its next task.
	 */
	public static void clearDataSource() {
		ALIAS.remove();
		DB_TYPE.remove();
	}
}
